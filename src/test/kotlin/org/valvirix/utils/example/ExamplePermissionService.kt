/*
 * Stand-in for the caller's sign-in service: it checks no credentials against any store. A token
 * of the form "Bearer <anything>" is accepted and the request's user is granted the roles and
 * features the endpoint asks for; any other token is refused with UnauthorizedException.
 */
package org.valvirix.utils.example

import org.valvirix.utils.enums.Feature
import org.valvirix.utils.enums.Role
import org.valvirix.utils.enums.UserLanguage
import org.valvirix.utils.exceptions.UnauthorizedException
import org.valvirix.utils.genericCrudl.interfaces.IControllerPermissionService
import org.valvirix.utils.models.CurrentUser
import org.springframework.stereotype.Service

@Service
class ExamplePermissionService : IControllerPermissionService {
    /**
     * The form without arguments always refuses, as it has no request to read a user from.
     */
    override fun isPermitted(): CurrentUser = throw UnauthorizedException("No request to sign in")

    override fun isPermitted(userId: String, token: String, targetRoles: List<Role>, targetFeature: Feature) =
        isPermitted(userId, token, targetRoles, listOf(targetFeature))

    override fun isPermitted(userId: String, token: String, targetRoles: List<Role>, targetFeatures: List<Feature>): CurrentUser {
        // Refuses a missing prefix and a bare "Bearer " with nothing after it; what follows is not
        // checked.
        if (!token.startsWith("Bearer ") || token.length == "Bearer ".length) {
            throw UnauthorizedException("Token refused")
        }
        // Every signed-in user gets the same fixed organisation, which the tests match log entries
        // against.
        val currentUser = CurrentUser(userId, "Example User", ORGANISATION_ID, "Example Club", UserLanguage.EN, 1)
        // Grants exactly the roles and features asked for, so the controller's role and feature
        // check passes.
        currentUser.addRoles(targetRoles)
        currentUser.addFeatures(targetFeatures)
        return currentUser
    }

    companion object {
        const val ORGANISATION_ID = "example-organisation"
    }
}
