/*
 * Runs caller-supplied callables so they return a ResponseEntity instead of throwing. The three
 * public methods differ only in how a successful result is shaped: an IdModel for saves, an empty
 * 204 body for other operations, and the raw result with 200 for reads. Every path goes through
 * the private execute. It maps UnauthorizedException, SportsclubException and any other Exception
 * to ExceptionMessage bodies, and for the last two it writes an SLF4J error and calls saveErrorLog
 * on the injected AbstractExceptionLogger.
 */
package org.valvirix.utils.genericCrudl.services.exceptionHandler

import java.util.concurrent.Callable
import org.valvirix.utils.annotations.IgnoreForTestVerification
import org.valvirix.utils.enums.SportsclubExceptionI18nKey
import org.valvirix.utils.exceptions.SportsclubException
import org.valvirix.utils.exceptions.UnauthorizedException
import org.valvirix.utils.genericCrudl.models.IscEntity
import org.valvirix.utils.genericCrudl.services.exceptionHandler.interfaces.IExceptionHandler
import org.valvirix.utils.models.ExceptionMessage
import org.valvirix.utils.models.IdModel
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.http.HttpStatus
import org.springframework.http.ResponseEntity
import org.springframework.stereotype.Service

@Service@IgnoreForTestVerification
class ExceptionHandler @Autowired constructor(
    private val exceptionLogger: AbstractExceptionLogger
) : IExceptionHandler{
    private val logger: Logger = LoggerFactory.getLogger(javaClass)

    override fun executeSaveOperation(task: Callable<*>): ResponseEntity<*> {

        return execute {
            // The cast runs inside execute, so a task that returns null or a non-IscEntity fails
            // with an exception that the generic branch turns into a 500.
            val entity = task.call() as IscEntity
            ResponseEntity(IdModel(entity.id, entity.imageIdOptional, entity.documentIdOptional), HttpStatus.OK)
        }

    }

    override fun executeAnyOperation(task: Callable<*>): ResponseEntity<*> {
        return execute {
            task.call()
            // The task's return value is discarded, and the client gets an empty-string body with
            // status 204.
            ResponseEntity("", HttpStatus.NO_CONTENT)
        }
    }

    override fun executeGetOperation(task: Callable<*>): ResponseEntity<*> {
        return execute {
            ResponseEntity(task.call(), HttpStatus.OK)
        }
    }


    // Runs the task and turns any exception into an error response, logging it where needed
    private fun execute(task: Callable<ResponseEntity<*>>): ResponseEntity<*> {
        // The branches are tried from most specific down to Exception; Throwables that are not
        // Exceptions pass through uncaught.
        return try {
            task.call()
        } catch (ex: UnauthorizedException) {
            ResponseEntity(
                ExceptionMessage(SportsclubExceptionI18nKey.Unauthorized.name, "", internalError = false),
                HttpStatus.UNAUTHORIZED
            )
        } catch (ex: SportsclubException) {
            logger.error(ex.message)
            // className is the simple name of the class that threw.
            exceptionLogger.saveErrorLog(
                userId = ex.currentUser.userId,
                organisationId = ex.currentUser.organisationId,
                organisationName = ex.currentUser.organisationName,
                className = ex.clazz.simpleName ?: "",
                i18nKey = ex.i18nKey,
                stackTrace = ex.stackTraceToString(),
                message = ex.message
            )
            // The HTTP status comes from the key itself, and only the key name is sent, never the
            // exception message.
            ResponseEntity(ExceptionMessage(ex.i18nKey.name, "", internalError = false,), ex.i18nKey.statusCode)
        } catch (ex: Exception) {
            logger.error(ex.message)
            // A generic exception carries no user or class context, so saveErrorLog falls back to
            // its empty-string defaults for those fields.
            exceptionLogger.saveErrorLog(
                i18nKey = SportsclubExceptionI18nKey.InternalServerError,
                stackTrace = ex.stackTraceToString(),
                message = ex.message,
            )
            // Only unexpected errors expose the exception message to the client, with an empty
            // string when it is null, and they are flagged as an internal error.
            ResponseEntity(
                ExceptionMessage(SportsclubExceptionI18nKey.InternalServerError.name, ex.message ?: "", internalError = true),
                HttpStatus.INTERNAL_SERVER_ERROR
            )
        }
    }
}
