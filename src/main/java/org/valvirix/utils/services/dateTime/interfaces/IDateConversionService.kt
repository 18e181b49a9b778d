package org.valvirix.utils.services.dateTime.interfaces

import java.time.ZonedDateTime
import java.util.Date

import org.valvirix.utils.models.DateModel
import org.valvirix.utils.services.dateTime.DateTimeUtil

/** Handles DateTime String Conversions */
interface IDateConversionService {
    /** Format a date string to match the following pattern 'dd.MM.yyyy - hh:mm' */
    fun parseBirthdateForPublic(dateParsed: String): String

    /** Checks is a given string date is in the past with respect to another given date/current date*/
    fun dateAlreadyPassed(dateParsed: String, referenceDateParsed: String = getCurrentDateString()): Boolean

    /** Gets a date from a given string date.
    Format: 'dd.MM.yyyy - hh:mm'
    E.g: 20.08.2013 - 14:22 */
    fun getDateFromParsedDate(dateParsed: String): ZonedDateTime

    /** Returns true if the time is >= fromHour and < untilHour; independent of the date */
    fun isDateInTimeRange(
        date: ZonedDateTime,
        fromHour: Long,
        untilHour: Long
    ): Boolean

    /** Returns true, if the given date is today, or if the date is in the future */
    fun isGivenDateTodayOrInFuture(date: ZonedDateTime): Boolean

    /** Returns true, if the given date is in the future */
    fun isGivenDateInFuture(date: ZonedDateTime): Boolean

    /** Returns true, if the date of the given String is today, or if the date is in past */
    fun isGivenDateTodayOrInPast(dateParsed: String): Boolean

    /** Returns true, if the date of the given String is today */
    fun isGivenDateToday(dateParsed: String): Boolean

    /** Returns true, if the date of the given String is in the past */
    fun isGivenDateInPast(dateParsed: String): Boolean

    /** Returns the number of days between the two given string dates */
    fun getNumberOfDaysBetweenParsedDates(dateParsedOne: String, dateParsedTwo: String): Int

    /**
     * Compares two 'dd.MM.yyyy' dates; an empty one throws. Only the OrEqual form counts the same
     * day as higher.
     */
    fun verifyIfGivenParsedDateIsHigherThanOther(givenParsedDate: String, otherParsedDate: String): Boolean
    fun verifyIfGivenParsedDateIsHigherOrEqualThanOther(givenParsedDate: String, otherParsedDate: String): Boolean

    /**
     * Both bounds count as inside; a from date after the to date throws.
     */
    fun isDateInBetween(dateParsed: String, fromDateParsed: String, toDateParsed: String): Boolean

    fun buildDateTime(startDateParsed: String, startTime: String): ZonedDateTime
    /**
     * The default is evaluated on each call, so an omitted reference means the current date at
     * call time.
     */
    fun dateMatching(dateParsed: String, referenceDateParsed: String = getCurrentDateString()): Boolean

    fun getParsedDateFromTimestamp(timestamp: Long): String
    fun getTimestampFromParsedDate(dateParsed: String): Long
    fun getTimestampFromParsedDateTime(dateTimeParsed: String): Long

    /**
     * Turns 'dd.MM.yyyy' into the date picker's form, e.g. "2023-02-01T00:00:00.000Z";
     * parseMatPickerTime turns a picker value back into 'dd.MM.yyyy'.
     */
    fun buildMatPickerTimeFromParsed(parsedDate: String): String
    fun parseMatPickerTime(date: String): String
    fun buildDateString(date: DateModel): String
    fun buildDateString(date: ZonedDateTime): String
    fun buildDateString(date: Date): String
    fun stringToDateModel(dateParsed: String): DateModel
    /**
     * The default is taken from DateTimeUtil.dateNow on each call, so it uses the fixed zone
     * rather than the host zone.
     */
    fun getCurrentTimeString(date: ZonedDateTime = DateTimeUtil.dateNow()): String
    fun getCurrentDateString(): String
    fun getCurrentMatDateString(): String
    fun getCurrentDate(): DateModel
    fun getWeekNumber(): Int
    fun getMonthStringFromDate(date: ZonedDateTime): String
}
