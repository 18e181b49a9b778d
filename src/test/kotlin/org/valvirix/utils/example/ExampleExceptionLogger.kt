/*
 * Records each error-log call as an Entry in a public list instead of writing it anywhere, so
 * tests can read back the user, organisation, class, key and message. Entries accumulate across
 * calls until a caller clears the list; GenericControllerTest does so before each test.
 */
package org.valvirix.utils.example

import org.valvirix.utils.enums.SportsclubExceptionI18nKey
import org.valvirix.utils.genericCrudl.services.exceptionHandler.AbstractExceptionLogger
import org.springframework.stereotype.Component

/**
 * The caller's error log; this one keeps the entries in memory.
 */
@Component
class ExampleExceptionLogger : AbstractExceptionLogger() {
    /**
     * A data class, so tests can compare whole entries with assertEquals.
     */
    data class Entry(
        val userId: String,
        val organisationId: String,
        val organisationName: String,
        val className: String,
        val i18nKey: SportsclubExceptionI18nKey,
        val message: String?
    )

    val entries = mutableListOf<Entry>()

    override fun saveErrorLog(
        userId: String,
        organisationId: String,
        organisationName: String,
        className: String,
        i18nKey: SportsclubExceptionI18nKey,
        stackTrace: String,
        message: String?
    ) {
        /**
         * The stack trace is dropped; only the other six values are kept.
         */
        entries.add(Entry(userId, organisationId, organisationName, className, i18nKey, message))
    }
}
