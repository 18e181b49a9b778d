/*
 * Declares three ways to run a Callable and return its outcome as a ResponseEntity: save, any
 * other operation, and get.
 */
package org.valvirix.utils.genericCrudl.services.exceptionHandler.interfaces

import java.util.concurrent.Callable
import org.springframework.http.ResponseEntity

interface IExceptionHandler {

    fun executeSaveOperation(task: Callable<*>): ResponseEntity<*>

    fun executeAnyOperation(task: Callable<*>): ResponseEntity<*>

    fun executeGetOperation(task: Callable<*>): ResponseEntity<*>

}
