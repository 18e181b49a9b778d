/*
 * Permission checks return a CurrentUser rather than a boolean. The overloads take either one
 * required feature or a list of features.
 */
package org.valvirix.utils.genericCrudl.interfaces

import org.valvirix.utils.enums.Feature
import org.valvirix.utils.enums.Role
import org.valvirix.utils.models.CurrentUser

interface IControllerPermissionService {
    fun isPermitted(): CurrentUser
    fun isPermitted(userId: String, token: String, targetRoles: List<Role>, targetFeature: Feature): CurrentUser
    fun isPermitted(
        userId: String,
        token: String,
        targetRoles: List<Role>,
        targetFeatures: List<Feature>
    ): CurrentUser
}
