/*
 * Tests ExceptionHandler directly, without Spring, using ExampleExceptionLogger as its log. Each
 * test checks how an execute operation turns a task's result or exception into a status and body,
 * and whether that outcome was logged. JUnit creates a new instance for each test method, so the
 * logger's entries start empty every time.
 */
package org.valvirix.utils.genericCrudl

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.springframework.http.HttpStatus
import org.valvirix.utils.enums.SportsclubExceptionI18nKey
import org.valvirix.utils.example.ExampleExceptionLogger
import org.valvirix.utils.example.TrainingEntity
import org.valvirix.utils.exceptions.SportsclubException
import org.valvirix.utils.exceptions.UnauthorizedException
import org.valvirix.utils.genericCrudl.services.exceptionHandler.ExceptionHandler
import org.valvirix.utils.models.CurrentUser
import org.valvirix.utils.models.ExceptionMessage
import org.valvirix.utils.models.IdModel
import org.valvirix.utils.enums.UserLanguage

class ExceptionHandlerTest {
    private val logger = ExampleExceptionLogger()
    private val handler = ExceptionHandler(logger)

    @Test
    fun operations_answerWithTheTaskResult() {
        val entity = TrainingEntity()
        // A save answers 200 with an IdModel holding the returned entity's id.
        val saved = handler.executeSaveOperation { entity }
        assertEquals(HttpStatus.OK, saved.statusCode)
        assertEquals(entity.id, (saved.body as IdModel).id)

        // The task's result is discarded; the answer is 204 with an empty string body.
        val any = handler.executeAnyOperation { "ignored" }
        assertEquals(HttpStatus.NO_CONTENT, any.statusCode)
        assertEquals("", any.body)

        // A get returns the task's result unchanged as the body.
        val got = handler.executeGetOperation { listOf(1, 2) }
        assertEquals(HttpStatus.OK, got.statusCode)
        assertEquals(listOf(1, 2), got.body)
        // No successful operation writes a log entry.
        assertTrue(logger.entries.isEmpty())
    }

    @Test
    fun errors_mapToStatusAndLog() {
        val user = CurrentUser("user-1", "Full Name", "org-1", "Club", UserLanguage.DE, 7)
        val refused = handler.executeGetOperation {
            // The user's id, organisation id and name, the simple class name "String" and the
            // message all end up in the single log entry.
            throw SportsclubException(SportsclubExceptionI18nKey.NoSemesterStarted, user, String::class, "no semester")
        }
        // NoSemesterStarted maps to 400, and the body carries the key's name as a string.
        assertEquals(HttpStatus.BAD_REQUEST, refused.statusCode)
        assertEquals("NoSemesterStarted", (refused.body as ExceptionMessage).i18nKey)
        assertEquals(
            ExampleExceptionLogger.Entry("user-1", "org-1", "Club", "String", SportsclubExceptionI18nKey.NoSemesterStarted, "no semester"),
            logger.entries.single()
        )

        // A save whose task returns something other than an entity fails. It is answered 500 with
        // internalError set and logged under InternalServerError.
        val failed = handler.executeSaveOperation { "not an entity" }
        assertEquals(HttpStatus.INTERNAL_SERVER_ERROR, failed.statusCode)
        assertTrue((failed.body as ExceptionMessage).internalError)
        assertEquals(SportsclubExceptionI18nKey.InternalServerError, logger.entries.last().i18nKey)

        // An UnauthorizedException gives 401 with an empty message and is not logged, so the count
        // stays at 2.
        val unauthorized = handler.executeAnyOperation { throw UnauthorizedException("bad token") }
        assertEquals(HttpStatus.UNAUTHORIZED, unauthorized.statusCode)
        assertEquals("", (unauthorized.body as ExceptionMessage).message)
        assertEquals(2, logger.entries.size)
    }
}
