/*
 * Exercises the user, role, organisation and string/id helpers. Each test builds a user through
 * CurrentUserFactory, changes its features or roles, and asserts how the utilities answer. The
 * expected lists and exceptions here pin down ordering, de-duplication and the implied
 * permissions.
 */
package org.valvirix.utils.utils

import org.junit.jupiter.api.Assertions.assertDoesNotThrow
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.valvirix.utils.enums.Feature
import org.valvirix.utils.enums.Role
import org.valvirix.utils.enums.UserType
import org.valvirix.utils.example.TrainingEntity
import org.valvirix.utils.exceptions.WrongOrganisation
import org.valvirix.utils.tests.CurrentUserFactory

class UserAndUtilsTest {
    @Test
    fun currentUser_generalAlwaysKept() {
        // Trainings is passed twice but the expected list holds it once, after General, so
        // duplicates collapse and General leads.
        val user = CurrentUserFactory.getCurrentUser(additionalFeatures = listOf(Feature.Trainings, Feature.Trainings))
        assertEquals(listOf(Feature.General, Feature.Trainings), user.features)

        // Clearing every feature and removing the General role still leaves General in both lists,
        // which the next asserts depend on.
        user.clearFeatures()
        user.removeRole(Role.General)
        assertEquals(listOf(Feature.General), user.features)
        assertEquals(listOf(Role.General), user.roles)
        assertFalse(user.hasFeature(Feature.Trainings))
        assertFalse(user.hasAtLeastOneFeature(listOf(Feature.Trainings, Feature.Management)))
        assertFalse(user.isSystemOperation())

        // Neither Management nor Finance is ever added. They are expected to be implied once Super
        // and SuperAdmin are present, and isSystemOperation turns true only after both calls.
        user.addFeature(Feature.Super)
        user.addRole(Role.SuperAdmin)
        assertTrue(user.hasFeature(Feature.Management))
        assertTrue(user.isSystemOperation())
        assertTrue(user.hasRole(Role.Finance))
    }

    @Test
    fun roleUtil_assignableRoles() {
        val trainer = CurrentUserFactory.getCurrentUser(additionalFeatures = listOf(Feature.Trainings), additionalRoles = listOf(Role.Trainer))
        assertEquals(listOf(Role.General, Role.Trainer),
            RoleUtil.getRolesByOrganisationFeaturesAndTypes(listOf(UserType.Employee), false, trainer))
        // Passing true drops General from the same result, leaving only Trainer.
        assertEquals(listOf(Role.Trainer),
            RoleUtil.getRolesByOrganisationFeaturesAndTypes(listOf(UserType.Employee), true, trainer))

        assertDoesNotThrow { RoleUtil.checkRolesAndThrow(listOf(Role.Trainer), trainer) }
        // A list with one role the trainer may not grant makes the whole check throw, even though
        // Trainer alone passes.
        assertThrows(Exception::class.java) { RoleUtil.checkRolesAndThrow(listOf(Role.Trainer, Role.Management), trainer) }
        // The Trainer role is still held, so the permission to assign it hinges on the Trainings
        // feature.
        trainer.removeFeature(Feature.Trainings)
        assertFalse(RoleUtil.hasPermissionToAssignRole(Role.Trainer, trainer))

        val roles = mutableListOf(Role.Admin)
        // The list is changed in place: General is appended after the existing Admin.
        RoleUtil.checkForBasicRoles(roles)
        assertEquals(listOf(Role.Admin, Role.General), roles)
    }

    @Test
    fun organisationValidation_foreignEntityThrows() {
        val user = CurrentUserFactory.getCurrentUser(organisationId = "org-1")
        val entity = TrainingEntity().apply { organisationId = "org-2" }
        // A mismatched organisationId throws WrongOrganisation, a matching one passes, and adding
        // Super lets the mismatch pass.
        assertThrows(WrongOrganisation::class.java) { OrganisationValidationUtil.checkOrganisationAndThrow(entity, user) }

        entity.organisationId = "org-1"
        assertDoesNotThrow { OrganisationValidationUtil.checkOrganisationAndThrow(entity, user) }
        entity.organisationId = "org-2"
        user.addFeature(Feature.Super)
        assertDoesNotThrow { OrganisationValidationUtil.checkOrganisationAndThrow(entity, user) }
    }

    @Test
    fun stringUtilAndIds() {
        // Empty and whitespace-only parts are skipped, and the separator is padded with one space
        // on each side.
        assertEquals("a - b", StringUtil.joinWithSeparatorWithSpace("-", "a", " ", "", "b"))
        assertEquals("a,b", StringUtil.joinWithSeparator(",", "a", "", "b"))
        // Only the first character is lowered, and an empty input comes back empty rather than
        // failing.
        assertEquals("hELLO", StringUtil.decapitalize("HELLO"))
        assertEquals("", StringUtil.decapitalize(""))
        // Kotlin's toByteArray encodes as UTF-8, so the non-ASCII letters must survive decoding.
        assertEquals("Grüß", StringUtil.convertByteArrayWithCharset("Grüß".toByteArray()))

        assertTrue(Ids.getRandomId().matches(Regex("[0-9a-f]{8}(-[0-9a-f]{4}){3}-[0-9a-f]{12}")))
        // The range is inclusive at both ends.
        assertTrue(Ids.getRandomIdentifier() in 100000..999998)
        assertEquals("00000000-0000-0000-0000-000000000000", Ids.getEmptyUUID())
    }
}
