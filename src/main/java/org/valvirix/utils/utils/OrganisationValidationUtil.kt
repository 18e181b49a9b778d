/*
 * Stops a user from acting on an entity that belongs to another organisation by throwing
 * WrongOrganisation. Users with a super role or a super feature skip the check entirely. Entities
 * in the user's own organisation always pass.
 */
package org.valvirix.utils.utils

import org.valvirix.utils.annotations.IscUtil
import org.valvirix.utils.exceptions.WrongOrganisation
import org.valvirix.utils.genericCrudl.models.IscEntity
import org.valvirix.utils.models.CurrentUser

@IscUtil
object OrganisationValidationUtil {
    fun checkOrganisationAndThrow(entity: IscEntity, currentUser: CurrentUser) {
        val notAllowedToProceed = !currentUser.hasSuperRole() && !currentUser.hasSuperFeature()

        if (notAllowedToProceed && entity.organisationId != currentUser.organisationId) {
            // The value labelled "Entity ID" in the message is the entity's organisation ID.
            throw WrongOrganisation(currentUser, "Entity ID: ${entity.organisationId} | Class: ${entity::class.java.simpleName}")
        }
    }
}
