/*
 * Contract for recording an error; the user, organisation and class fields default to empty
 * strings, so callers without that context can omit them.
 */
package org.valvirix.utils.genericCrudl.services.exceptionHandler.interfaces

import org.valvirix.utils.enums.SportsclubExceptionI18nKey

interface IExceptionLogger {

    fun saveErrorLog(
        userId: String = "",
        organisationId: String = "",
        organisationName: String = "",
        className: String = "",
        i18nKey: SportsclubExceptionI18nKey,
        stackTrace: String,
        message: String?
    )
}
