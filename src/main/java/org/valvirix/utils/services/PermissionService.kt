/*
 * Guards operations by license, feature and role. Both public checks first hand the current user
 * to licenseValidatorService, then throw FeatureNotGranted or RoleNotGranted when the user lacks
 * the target. A super feature bypasses the feature test and a super role bypasses the role test. A
 * system operation bypasses both tests, but not the license check.
 */
package org.valvirix.utils.services

import org.valvirix.utils.enums.Feature
import org.valvirix.utils.enums.Role
import org.valvirix.utils.exceptions.FeatureNotGranted
import org.valvirix.utils.exceptions.RoleNotGranted
import org.valvirix.utils.genericCrudl.services.interfaces.ILicenseValidatorService
import org.valvirix.utils.models.CurrentUser
import org.valvirix.utils.services.interfaces.IPermissionService
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

@Service
class PermissionService : IPermissionService {
    @Autowired
    private lateinit var licenseValidatorService: ILicenseValidatorService

    override fun checkFeatureAndThrow(currentUser: CurrentUser, targetFeature: Feature) {
        // Runs before the feature test for every caller, system operations included.
        licenseValidatorService.checkIfValidAndThrow(currentUser)
        val invalidOperation = isInvalidOperation(currentUser, listOf(targetFeature))
        if (invalidOperation)
            throw FeatureNotGranted(currentUser, targetFeature)
    }

    override fun checkRoleAndThrow(currentUser: CurrentUser, targetRole: Role) {
        licenseValidatorService.checkIfValidAndThrow(currentUser)
        // An early return here skips the targetRole test entirely.
        if (currentUser.hasSuperRole() || currentUser.isSystemOperation())
            return
        if (!currentUser.hasRole(targetRole))
            throw RoleNotGranted(currentUser, targetRole)
    }

    /**
     * Returns true only when all three conditions fail: none of the listed features, no super
     * feature, and not a system operation. The list allows several alternative features, though
     * checkFeatureAndThrow passes just one.
     */
    private fun isInvalidOperation(currentUser: CurrentUser, targetFeatures: List<Feature>): Boolean {
        return !currentUser.hasAtLeastOneFeature(targetFeatures) && !currentUser.hasSuperFeature() && !currentUser.isSystemOperation()
    }

}
