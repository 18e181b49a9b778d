/*
 * Builds a CurrentUser in which userId and identifier are always random. The organisation id,
 * organisation name and full name are also random unless they are given, and the language is DE by
 * default. Each defaulted value comes from its own Ids.getRandomId call, so the defaults differ
 * from one another.
 */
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
    fun getCurrentUser(organisationId: String = Ids.getRandomId(),
                       organisationName: String = Ids.getRandomId(),
                       additionalFeatures: List<Feature> = listOf(Feature.General),
                       additionalRoles: List<Role> = listOf(Role.General),
                       language: UserLanguage = UserLanguage.DE,
                       fullName: String = Ids.getRandomId()): CurrentUser {
        // identifier comes from getRandomIdentifier, not getRandomId like the other ids.
        val currentUser = CurrentUser(
            userId = Ids.getRandomId(),
            fullName = fullName,
            organisationId = organisationId,
            organisationName = organisationName,
            language = language,
            identifier = Ids.getRandomIdentifier()
        )

        // Features and roles are added after construction. The defaults add only General, and an
        // empty list adds nothing.
        currentUser.addFeatures(additionalFeatures)
        currentUser.addRoles(additionalRoles)

        return currentUser
    }
}
