/*
 * Abstract base implementing IExceptionLogger with no members of its own; ExceptionHandler depends
 * on this type.
 */
package org.valvirix.utils.genericCrudl.services.exceptionHandler

import org.valvirix.utils.genericCrudl.services.exceptionHandler.interfaces.IExceptionLogger

abstract class AbstractExceptionLogger : IExceptionLogger {
}
