package org.valvirix.utils.enums

/**
 * Distinguishes a full timestamp from a date-only value; the constant sharing the enum's name is
 * legal Kotlin.
 */
enum class DateTime {
    DateTime,
    Date
}
