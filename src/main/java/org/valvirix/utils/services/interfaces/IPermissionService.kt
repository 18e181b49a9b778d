/*
 * Declares checks of a CurrentUser against a target Feature or Role; neither check returns a
 * result.
 */
package org.valvirix.utils.services.interfaces

import org.valvirix.utils.enums.Feature
import org.valvirix.utils.enums.Role
import org.valvirix.utils.models.CurrentUser

interface IPermissionService {
    fun checkFeatureAndThrow(currentUser: CurrentUser, targetFeature: Feature)
    fun checkRoleAndThrow(currentUser: CurrentUser, targetRole: Role)
}
