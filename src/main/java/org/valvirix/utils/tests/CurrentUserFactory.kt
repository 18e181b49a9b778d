package org.valvirix.utils.tests

import org.valvirix.utils.annotations.IscUtil
import org.valvirix.utils.enums.Feature
import org.valvirix.utils.enums.Role
import org.valvirix.utils.enums.UserLanguage
import org.valvirix.utils.models.CurrentUser
import org.valvirix.utils.utils.Ids

@Suppress("unused")
@IscUtil(ignoreForTesting = true)
object CurrentUserFactory {
    /**
     * Every identity field defaults to a freshly generated random id, so values differ between
     * calls unless passed in.
     */
    fun getCurrentUser(organisationId: String = Ids.randomId,
                       organisationName: String = Ids.randomId,
                       features: MutableList<Feature> = mutableListOf(Feature.General),
                       roles: MutableList<Role> = mutableListOf(Role.General),
                       language: UserLanguage = UserLanguage.DE,
                       fullName: String = Ids.randomId): CurrentUser {
        // jwtKey comes from randomIdentifier, not randomId like the other ids.
        val currentUser = CurrentUser(
            userId = Ids.randomId,
            userFullName = fullName,
            organisationId = organisationId,
            organisationName = organisationName,
            preferredLanguage = language,
            jwtKey = Ids.randomIdentifier
        )

        // The constructor call sets no features or roles, so they are added here from the lists.
        currentUser.addFeatures(features)
        currentUser.addRoles(roles)

        return currentUser
    }
}
