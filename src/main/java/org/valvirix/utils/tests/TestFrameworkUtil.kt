package org.valvirix.utils.tests

import org.valvirix.utils.annotations.IscUtil
import org.valvirix.utils.genericCrudl.interfaces.Model
import org.valvirix.utils.genericCrudl.models.IscEntity
import org.valvirix.utils.models.CurrentUser
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue

/**
 * Assertion helpers shared by entity tests; each failing check throws from JUnit assertions.
 */
@IscUtil(ignoreForTesting = true)
object TestFrameworkUtil {
    /**
     * Check if the model and the entity share the same id, and that it is not empty
     */
    fun checkId(model: Model, entity: IscEntity) {
        assertEquals(model.id, entity.id)
        assertTrue(model.id.isNotEmpty())
    }

    /**
     * Check if the given organisation id is the same at organisation id
     * in current user and model
     */
    fun checkOrganisation(
        model: Model,
        currentUser: CurrentUser
    ) {
        checkOrganisation(model.organisationId, currentUser)
    }

    /**
     * Check if the given organisation id is the same at organisation id
     * in current user and entity
     */
    fun checkOrganisation(
        entity: IscEntity,
        currentUser: CurrentUser
    ) {
        checkOrganisation(entity.organisationId, currentUser)
    }

    /**
     * Check if the given entity has the timestampCreated with a value, if not throws exception.
     */
    fun checkTimestampCreated(
        entity: IscEntity
    ) {
        checkTimestampCreated(entity.timestampCreated)
    }

    /**
     * Check if the given model has the timestampCreated with a value, if not throws exception.
     */
    fun checkTimestampCreated(model: Model) {
        checkTimestampCreated(model.timestampCreated)
    }

    /**
     * Check if the given entity has the timestamp modified with a value, if not throws exception.
     * This check is done by reading the timestamp created, and ensuring that timestamp modified is greater than.
     */
    fun checkTimestampModified(entity: IscEntity) {
        checkTimestampModified(entity.timestampCreated, entity.timestampLastModified)
    }

    /**
     * Equality is checked first; the non-empty check then catches the case where the user's
     * organisation id is empty too.
     */
    private fun checkOrganisation(
        organisationId: String,
        currentUser: CurrentUser
    ) {
        assertEquals(organisationId, currentUser.organisationId)
        assertTrue(organisationId.isNotEmpty())
    }

    private fun checkTimestampCreated(
        timestampCreated: Long
    ) {
        // Any positive value passes; an unset timestamp of zero fails.
        assertTrue(timestampCreated > 0)
    }

    /**
     * Strictly greater: a modification stamped in the same unit as creation, e.g. both 1000, fails
     * this check.
     */
    private fun checkTimestampModified(
        timestampCreated: Long,
        timestampLastModified: Long
    ) {
        assertTrue(timestampLastModified > timestampCreated)
    }
}
