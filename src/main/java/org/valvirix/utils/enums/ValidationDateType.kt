/*
 * Picks which dates a check accepts: now onward, now or earlier, or any.
 */
package org.valvirix.utils.enums

enum class ValidationDateType {
  NowOrInFuture,
  NowOrInPast,
  All
}
