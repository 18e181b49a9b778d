/*
 * Names the kinds of field check available, such as non-empty, email or range.
 */
package org.valvirix.utils.enums

enum class ValidationType {
  StringNotEmpty,
  ByteArrayNotEmpty,
  Email,
  ListNotEmpty,
  NotLowerZero,
  WithinRange,
  NotZeroOrLower,
  PostalCode,
  SocialInsuranceNumber
}
