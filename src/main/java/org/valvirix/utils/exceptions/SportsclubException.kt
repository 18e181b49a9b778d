/*
 * Carries an error key, the current user and the raising class, and logs itself at error level the
 * moment it is built.
 */
package org.valvirix.utils.exceptions

import java.io.PrintWriter
import java.io.StringWriter
import kotlin.reflect.KClass
import org.valvirix.utils.enums.SportsclubExceptionI18nKey
import org.valvirix.utils.models.CurrentUser
import org.slf4j.LoggerFactory

class SportsclubException(
  var i18nKey: SportsclubExceptionI18nKey = SportsclubExceptionI18nKey.InternalServerError,
  var currentUser: CurrentUser,
  var clazz: KClass<*>,
  override var message: String = ""
) :
  Exception(message) {
  /**
   * Must stay above init: initializers run in order, and init logs through this logger.
   */
  private val logger = LoggerFactory.getLogger(this.javaClass)

  init {
    val simpleName = SportsclubException::class.java.simpleName
    val writer = StringWriter()
    val printWriter = PrintWriter(writer)

    // Captures this exception's stack trace as text for the log entry.
    super.printStackTrace(printWriter)

    val error = message.ifEmpty {
      "No message available"
    }

    logger.error("$simpleName (${clazz.simpleName})\n\n$error\n\n${currentUser}\n\n$writer\n\n")
  }
}
