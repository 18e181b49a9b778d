/*
 * Turns day-first dotted dates, day-first dotted date-times and year-first dashed picker dates
 * into ZonedDateTime values. parse picks one of three private parsers by DatePattern; each splits
 * the text, checks the piece count and passes the numbers to DateTimeUtil.of, which adds the
 * default zone and zero for missing fields. A wrong piece count throws Exception, a non-numeric
 * piece throws NumberFormatException from toInt, and out-of-range values throw from
 * ZonedDateTime.of.
 */
package org.valvirix.utils.services.dateTime

import java.time.ZonedDateTime

import org.valvirix.utils.annotations.IscUtil

@IscUtil
object DateTimeFormatter {
    /**
     * Parse a date from the given string using the given pattern
     * @throws Exception in case of error in parsing process
     */
    fun parse(dateParsed: String, pattern: DatePattern): ZonedDateTime {
        // The when has no else branch, so adding a DatePattern value stops compiling until it gets
        // a branch here.
        return when (pattern) {
            DatePattern.Date -> parseDate(dateParsed)
            DatePattern.DateTime -> parseDateTime(dateParsed)
            DatePattern.DatePicker -> parseDatePicker(dateParsed)
        }
    }

    private fun parseDate(dateParsed: String): ZonedDateTime {
        // "01.02.2023" gives ["01", "02", "2023"], read day first; toInt accepts the leading
        // zeros.
        val split = dateParsed.split(".")
        return if (split.size == 3) {
            DateTimeUtil.of(
                year = split[2].toInt(),
                month = split[1].toInt(),
                dayOfMonth = split[0].toInt()
            )
        } else throw Exception("Date '$dateParsed' not valid for parsing '${DatePattern.Date.name}'")
    }

    private fun parseDateTime(dateParsed: String): ZonedDateTime {
        // Spaces and colons become dots, so "20.08.2013 14:22" splits into five pieces: 20, 08,
        // 2013, 14, 22.
        val split = dateParsed.replace(" ", ".").replace(":", ".").split(".")
        return if (split.size == 5) {
            DateTimeUtil.of(
                year = split[2].toInt(),
                month = split[1].toInt(),
                dayOfMonth = split[0].toInt(),
                hour = split[3].toInt(),
                minute = split[4].toInt()
            )
        } else throw Exception("Date '$dateParsed' not valid for parsing '${DatePattern.DateTime.name}'")
    }

    private fun parseDatePicker(dateParsed: String): ZonedDateTime {
        // "2023-02-01" splits year first, the reverse order of parseDate.
        val split = dateParsed.split("-")
        return if (split.size == 3) {
            DateTimeUtil.of(
                year = split[0].toInt(),
                month = split[1].toInt(),
                dayOfMonth = split[2].toInt()
            )
        } else throw Exception("Date '$dateParsed' not valid for parsing '${DatePattern.DatePicker.name}'")
    }
}
