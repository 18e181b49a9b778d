/*
 * Declares a single check on a CurrentUser that returns no value.
 */
package org.valvirix.utils.genericCrudl.services.interfaces

import org.valvirix.utils.models.CurrentUser

interface ILicenseValidatorService {
    fun checkIfValidAndThrow(currentUser: CurrentUser)
}
