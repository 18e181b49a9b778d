package org.valvirix.utils.enums

/**
 * Distinguishes a full timestamp from a date-only value.
 */
enum class DateTime {
    DateTime,
    Date
}
