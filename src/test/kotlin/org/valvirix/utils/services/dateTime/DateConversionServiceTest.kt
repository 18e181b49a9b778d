/*
 * Tests date parsing, formatting, comparison and conversion on dd.MM.yyyy strings, using one
 * DateConversionService and the static DateTimeFormatter. Results are compared as strings,
 * timestamps or DateTimeUtil values. Some cases read the real clock, so they hold only when run
 * after the dates they name.
 */
package org.valvirix.utils.services.dateTime

import java.time.DayOfWeek
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class DateConversionServiceTest {
    private val service = DateConversionService()

    @Test
    fun parse_dateAndDateTime() {
        // Date expects dd.MM.yyyy, and DateTime adds a space and HH:mm. buildDateTime instead
        // takes dd-MM-yyyy and a separate time.
        assertEquals(DateTimeUtil.of(2013, 8, 20), DateTimeFormatter.parse("20.08.2013", DatePattern.Date))
        assertEquals(DateTimeUtil.of(2013, 8, 20, 14, 22), DateTimeFormatter.parse("20.08.2013 14:22", DatePattern.DateTime))
        assertEquals(DateTimeUtil.of(2023, 2, 1, 14, 30), service.buildDateTime("01-02-2023", "14:30"))

        // Other layouts, such as ISO dates or a dash between date and time, are rejected. A
        // birthdate with only a year throws.
        assertThrows(Exception::class.java) { DateTimeFormatter.parse("2013-08-20", DatePattern.Date) }
        assertThrows(Exception::class.java) { DateTimeFormatter.parse("20.08.2013 - 14:22", DatePattern.DateTime) }
        assertThrows(Exception::class.java) { service.parseBirthdateForPublic("1990") }
    }

    @Test
    fun parseMatPickerTime_bothPickerForms() {
        // Both picker forms, an ISO UTC midnight and a JavaScript date string with offset and zone
        // name, reduce to the same dd.MM.yyyy. An empty input stays empty.
        assertEquals("30.07.2022", service.parseMatPickerTime("2022-07-30T00:00:00.000Z"))
        assertEquals("30.07.2022", service.parseMatPickerTime("Sat Jul 30 2022 00:00:00 GMT+0200 (Mitteleuropäische Sommerzeit)"))
        assertEquals("", service.parseMatPickerTime(""))
        assertEquals("2023-02-01T00:00:00.000Z", service.buildMatPickerTimeFromParsed("01.02.2023"))
    }

    @Test
    fun comparisons_daysAndRanges() {
        // The day count ignores argument order. 2022 is no leap year, so 28.02 to 01.03 is one
        // day.
        assertEquals(1, service.getNumberOfDaysBetweenParsedDates("01.03.2022", "28.02.2022"))
        assertEquals(1, service.getNumberOfDaysBetweenParsedDates("28.02.2022", "01.03.2022"))
        // The start bound is inclusive. A start after the end throws instead of returning false.
        assertTrue(service.isDateInBetween("01.03.2022", "01.03.2022", "02.03.2022"))
        assertFalse(service.isDateInBetween("03.03.2022", "01.03.2022", "02.03.2022"))
        assertThrows(Exception::class.java) { service.isDateInBetween("01.03.2022", "02.03.2022", "01.03.2022") }
        // The OrEqual variant accepts equal dates and the strict one does not. An empty date
        // throws.
        assertTrue(service.verifyIfGivenParsedDateIsHigherOrEqualThanOther("01.03.2022", "01.03.2022"))
        assertFalse(service.verifyIfGivenParsedDateIsHigherThanOther("01.03.2022", "01.03.2022"))
        assertThrows(Exception::class.java) { service.verifyIfGivenParsedDateIsHigherThanOther("", "01.03.2022") }
        assertTrue(service.dateAlreadyPassed("28.02.2022", "01.03.2022"))
        // Reads the real clock: this is true only while today is after 31.12.2022. Today's own
        // string counts as today and not as past.
        assertTrue(service.isGivenDateInPast("31.12.2022"))
        assertTrue(service.isGivenDateToday(service.getCurrentDateString()))
        assertFalse(service.isGivenDateInPast(service.getCurrentDateString()))
    }

    @Test
    fun conversions_timestampsWeeksAndBirthdate() {
        assertEquals("30.07.2022", service.getParsedDateFromTimestamp(service.getTimestampFromParsedDate("30.07.2022")))
        // Timestamps keep minutes: two times one minute apart differ by 60000 ms.
        assertEquals(60_000L, service.getTimestampFromParsedDateTime("30.07.2022 10:01") - service.getTimestampFromParsedDateTime("30.07.2022 10:00"))

        val model = service.stringToDateModel("30.07.2022")
        // For 30.07.2022 the model holds week number 30 and Saturday, and buildDateString turns it
        // back into the same string.
        assertEquals(listOf(2022, 7, 30, 30), listOf(model.year, model.month, model.dayOfMonth, model.weekNumber))
        assertEquals(DayOfWeek.SATURDAY, model.dayOfWeek)
        assertEquals("30.07.2022", service.buildDateString(model))
        // The public birthdate drops the day, so 05.03.1990 becomes 03.1990. Times are zero
        // padded, so 9:05 prints as 09:05.
        assertEquals("03.1990", service.parseBirthdateForPublic("05.03.1990"))
        assertEquals("09:05", service.getCurrentTimeString(DateTimeUtil.of(2022, 7, 30, 9, 5)))
    }
}
