/*
 * Converts between dd.MM.yyyy date strings, date-picker strings, ZonedDateTime, java.util.Date,
 * epoch-millisecond timestamps and DateModel, and compares dates with each other or with the
 * current moment. Most string inputs go through DateTimeFormatter.parse with a DatePattern, while
 * a few comparisons and the timestamp conversions use SimpleDateFormat with the same pattern text.
 * Every dd.MM.yyyy output comes from the private buildDateString(year, month, day), which
 * zero-pads day and month. The class keeps no state.
 */
package org.valvirix.utils.services.dateTime

import java.sql.Timestamp
import java.text.SimpleDateFormat
import java.time.Month
import java.time.ZonedDateTime
import java.time.temporal.ChronoUnit
import java.time.temporal.WeekFields
import java.util.Calendar
import java.util.Date
import java.util.Locale

import org.valvirix.utils.enums.DateTime
import org.valvirix.utils.models.DateModel
import org.valvirix.utils.services.dateTime.interfaces.IDateConversionService
import org.springframework.stereotype.Service

@Service
class DateConversionService : IDateConversionService {

    /**
     * Keeps only month and year, e.g. "24.12.1990" becomes "12.1990". Throws unless the input
     * splits into exactly three dot-separated parts; the parts themselves are not checked.
     */
    override fun parseBirthdateForPublic(dateParsed: String): String {
        val dateSplit = dateParsed.split(".")
        if (dateSplit.size != 3) {
            throw Exception("Invalid date '${dateParsed}'")
        }
        return dateSplit[1] + "." + dateSplit.last()
    }

    /**
     * An empty input returns an empty string before any parsing. Otherwise the picker string
     * becomes a DateModel and is rebuilt as dd.MM.yyyy.
     */
    override fun parseMatPickerTime(date: String): String {
        if (date.isEmpty()) {
            return ""
        }
        val model = matDatePickerStringToDateModel(date)
        return buildDateString(model)
    }

    override fun dateAlreadyPassed(dateParsed: String, referenceDateParsed: String): Boolean {
        // Both strings are parsed to midnight in the JVM default time zone, so only the calendar
        // days are compared.
        val givenDate = SimpleDateFormat(DatePattern.Date.pattern).parse(dateParsed)
        val referenceDate = SimpleDateFormat(DatePattern.Date.pattern).parse(referenceDateParsed)
        // Strictly earlier: the same day gives false.
        return givenDate < referenceDate
    }

    override fun dateMatching(dateParsed: String, referenceDateParsed: String): Boolean {
        val givenDate = SimpleDateFormat(DatePattern.Date.pattern).parse(dateParsed)
        val referenceDate = SimpleDateFormat(DatePattern.Date.pattern).parse(referenceDateParsed)
        // Date equality compares milliseconds, and both values sit at midnight, so two strings for
        // the same day give true.
        return givenDate == referenceDate
    }

    override fun getDateFromParsedDate(dateParsed: String): ZonedDateTime {
        return DateTimeFormatter.parse(dateParsed, DatePattern.Date)
    }

    /**
     * The window is inclusive on both ends. With fromHour 2 and untilHour 3 at 12:00, it accepts
     * 10:00 through 15:00.
     */
    override fun isDateInTimeRange(date: ZonedDateTime, fromHour: Long, untilHour: Long): Boolean {
        val from = DateTimeUtil.dateNow().minusHours(fromHour)
        val until = DateTimeUtil.dateNow().plusHours(untilHour)
        return date >= from && date <= until
    }

    override fun getNumberOfDaysBetweenParsedDates(dateParsedOne: String, dateParsedTwo: String): Int {
        val dateOne = getDateFromParsedDate(dateParsedOne)
        val dateTwo = getDateFromParsedDate(dateParsedTwo)
        // The earlier date is always passed first, so the count is never negative. For example,
        // "01.03.2024" and "05.03.2024" give 4 in either order.
        return if (dateOne > dateTwo) {
            ChronoUnit.DAYS.between(dateTwo, dateOne).toInt()
        } else {
            ChronoUnit.DAYS.between(dateOne, dateTwo).toInt()
        }
    }

    override fun verifyIfGivenParsedDateIsHigherThanOther(givenParsedDate: String, otherParsedDate: String): Boolean {
        // Empty strings are rejected before parsing, with a plain Exception.
        if (givenParsedDate.isEmpty() || otherParsedDate.isEmpty()) {
            throw Exception("Date is empty")
        }
        val givenDate = getDateFromParsedDate(givenParsedDate)
        val otherDate = getDateFromParsedDate(otherParsedDate)

        return givenDate > otherDate
    }

    override fun verifyIfGivenParsedDateIsHigherOrEqualThanOther(
            givenParsedDate: String,
            otherParsedDate: String
    ): Boolean {
        if (givenParsedDate.isEmpty() || otherParsedDate.isEmpty()) {
            throw Exception("Date is empty")
        }
        val givenDate = getDateFromParsedDate(givenParsedDate)
        val otherDate = getDateFromParsedDate(otherParsedDate)

        return givenDate >= otherDate
    }


    override fun isGivenDateInPast(dateParsed: String): Boolean {
        val dateNow = DateTimeUtil.dateNow()
        val date = DateTimeFormatter.parse(dateParsed, DatePattern.Date)
        // Only local dates are compared, so the time of day is ignored and today gives false.
        return dateNow.toLocalDate() > date.toLocalDate()
    }

    override fun isGivenDateTodayOrInPast(dateParsed: String): Boolean {
        val dateNow = DateTimeUtil.dateNow()
        val date = DateTimeFormatter.parse(dateParsed, DatePattern.Date)
        return dateNow.toLocalDate() >= date.toLocalDate()
    }

    override fun isGivenDateToday(dateParsed: String): Boolean {
        val dateNow = DateTimeUtil.dateNow()
        val date = DateTimeFormatter.parse(dateParsed, DatePattern.Date)
        return dateNow.toLocalDate() == date.toLocalDate()
    }

    override fun isGivenDateInFuture(date: ZonedDateTime): Boolean {
        val dateNow = DateTimeUtil.dateNow()
        // The date's local date in its own zone is compared with today's local date from
        // DateTimeUtil.dateNow().
        return dateNow.toLocalDate() < date.toLocalDate()
    }

    override fun isGivenDateTodayOrInFuture(date: ZonedDateTime): Boolean {
        val dateNow = DateTimeUtil.dateNow()
        return dateNow.toLocalDate() <= date.toLocalDate()
    }

    override fun isDateInBetween(dateParsed: String, fromDateParsed: String, toDateParsed: String): Boolean {
        val dateObject = getDateFromParsedDate(dateParsed)
        val dateFromObject = getDateFromParsedDate(fromDateParsed)
        val dateToObject = getDateFromParsedDate(toDateParsed)

        // A reversed range throws instead of returning false. The bounds below are inclusive.
        if (dateFromObject > dateToObject) {
            throw Exception("FROM date '${fromDateParsed}' is after TO date '${toDateParsed}'")
        }

        return dateObject >= dateFromObject && dateObject <= dateToObject
    }

    override fun buildDateTime(startDateParsed: String, startTime: String): ZonedDateTime {
        // Hyphens become dots so the date fits the dd.MM.yyyy HH:mm pattern, e.g. "01-03-2024" and
        // "10:30" become "01.03.2024 10:30".
        val dateTimeString = startDateParsed.replace("-", ".") + " " + startTime
        return DateTimeFormatter.parse(dateTimeString, DatePattern.DateTime)
    }

    override fun getParsedDateFromTimestamp(timestamp: Long): String {
        // Timestamp(timestamp).time returns the same milliseconds. The day is then taken in the
        // default time zone through buildDateString(Date).
        val date = Date(Timestamp(timestamp).time)
        return buildDateString(date)
    }

    override fun getTimestampFromParsedDate(dateParsed: String): Long {
        // Returns epoch milliseconds for midnight in the JVM default time zone.
        return SimpleDateFormat(DatePattern.Date.pattern).parse(dateParsed).time
    }

    override fun getTimestampFromParsedDateTime(dateTimeParsed: String): Long {
        return SimpleDateFormat(DatePattern.DateTime.pattern).parse(dateTimeParsed).time
    }

    override fun buildMatPickerTimeFromParsed(parsedDate: String): String {
        val date = DateTimeFormatter.parse(parsedDate, DatePattern.Date)
        var month = date.monthValue.toString()
        if (month.length == 1) {
            month = "0$month"
        }
        var dayOfMonth = date.dayOfMonth.toString()
        if (dayOfMonth.length == 1) {
            dayOfMonth = "0$dayOfMonth"
        }

        // The "Z" suffix is literal text, not a UTC conversion, e.g. "05.03.2024" becomes
        // "2024-03-05T00:00:00.000Z".
        return "${date.year}-${month}-${dayOfMonth}" + "T00:00:00.000Z"
    }

    override fun buildDateString(date: DateModel): String {
        return buildDateString(date.year, date.month, date.dayOfMonth)
    }

    override fun buildDateString(date: ZonedDateTime): String {
        return buildDateString(date.year, date.monthValue, date.dayOfMonth)
    }

    override fun buildDateString(date: Date): String {
        val calendar = Calendar.getInstance()
        calendar.time = date
        // Calendar.MONTH is zero-based, so one is added to get months 1 to 12.
        return this.buildDateString(calendar.get(Calendar.YEAR), (calendar.get(Calendar.MONTH) + 1), calendar.get(Calendar.DAY_OF_MONTH))
    }

    override fun stringToDateModel(dateParsed: String): DateModel {
        return buildDateModel(
            date = dateParsed,
            pattern = DatePattern.Date
        )

    }

    /**
     * Builds a zero-padded 24-hour "HH:mm" string, e.g. 9:05 becomes "09:05". Seconds are dropped.
     */
    override fun getCurrentTimeString(date: ZonedDateTime): String {
        var hour = date.hour.toString()
        if (date.hour < 10) {
            hour = "0${date.hour}"
        }

        var minute = date.minute.toString()
        if (date.minute < 10) {
            minute = "0${date.minute}"
        }

        return "$hour:$minute"
    }

    override fun getCurrentDateString(): String {
        val model = getCurrentDate()
        return buildDateString(model)
    }

    override fun getCurrentMatDateString(): String {
        // Today's dd.MM.yyyy string is rebuilt in the picker's midnight "...T00:00:00.000Z" form.
        return this.buildMatPickerTimeFromParsed(getCurrentDateString())
    }

    /**
     * Unlike buildDateModel, this sets type to DateTime.Date. The week number comes from
     * getWeekNumber(), which reads ZonedDateTime.now() rather than the date taken here.
     */
    override fun getCurrentDate(): DateModel {
        val date = DateTimeUtil.dateNow()
        val model = DateModel()
        model.year = date.year
        model.month = date.monthValue
        model.dayOfMonth = date.dayOfMonth
        model.dayOfWeek = date.dayOfWeek
        model.type = DateTime.Date
        model.weekNumber = getWeekNumber()
        return model
    }

    override fun getMonthStringFromDate(date: ZonedDateTime): String {
        // Pads the month to two digits, e.g. 3 becomes "03" and 11 stays "11".
        return if (date.monthValue < 10) {
            "0${date.monthValue}"
        } else {
            date.monthValue.toString()
        }
    }

    override fun getWeekNumber(): Int {
        val time = ZonedDateTime.now()
        return getWeekNumber(time)
    }


    private fun getWeekNumber(date: ZonedDateTime): Int {
        // German week fields start weeks on Monday and need four days in the first week. So Friday
        // 1 January 2021 falls in week 53 of the previous week-based year.
        val weekFields = WeekFields.of(Locale.GERMANY)
        return date.get(weekFields.weekOfWeekBasedYear())
    }

    /**
     * First tries the ISO form by cutting at "T" and at the first space, e.g.
     * "2022-07-30T22:00:00.000Z" becomes "2022-07-30". Any parse failure falls back to the long
     * text form described below.
     */
    private fun matDatePickerStringToDateModel(date: String): DateModel {

        return try {
            val dateString = date.split("T").first().split(" ").first()
            buildDateModel(
                date = dateString,
                pattern = DatePattern.DatePicker
            )
        } catch (ex: Exception) {
            // mat datepicker string has the form 'Sat Jul 30 2022 00:00:00 GMT+0200 (Mitteleuropäische Sommerzeit)'
            val dateSplit = date.split(" ")
            // Matches the month name by prefix, e.g. "Jul" gives JULY, value 7. If no month
            // matches, first throws NoSuchElementException.
            val monthValue = Month.values().first { it.name.lowercase().startsWith(dateSplit[1].lowercase()) }.value
            val monthString = if (monthValue < 10) {
                "0$monthValue"
            } else {
                "$monthValue"
            }
            // Tokens 3, 1 and 2 hold year, month and day, giving "2022-07-30" for the example
            // above. The day token is used as given.
            val dateString = "${dateSplit[3]}-$monthString-${dateSplit[2]}"

            buildDateModel(
                date = dateString,
                pattern = DatePattern.DatePicker
            )
        }
    }

    /**
     * The parameters are shadowed by padded strings, e.g. (2024, 3, 5) gives "05.03.2024". The
     * year is not padded.
     */
    private fun buildDateString(year: Int, month: Int, day: Int): String {
        var month = month.toString()
        if (month.toInt() < 10) {
            month = "0${month}"
        }
        var day = day.toString()
        if (day.toInt() < 10) {
            day = "0${day}"
        }
        return "${day}.${month}.${year}"
    }

    /**
     * Leaves type unset. The week number is computed from the parsed date, not from the current
     * time.
     */
    private fun buildDateModel(date: String, pattern: DatePattern): DateModel {
        val dateTime = DateTimeFormatter.parse(date, pattern)

        val model = DateModel()
        model.year = dateTime.year
        model.month = dateTime.monthValue
        model.dayOfMonth = dateTime.dayOfMonth
        model.dayOfWeek = dateTime.dayOfWeek
        model.weekNumber = getWeekNumber(dateTime)
        return model
    }

}
