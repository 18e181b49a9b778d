/*
 * Fixes one time zone, Europe/Vienna, and builds ZonedDateTime values in it, either for the
 * current moment or from fields or a DateModel. The of overloads fill seconds, nanoseconds and
 * zone with defaults. Fields out of range make ZonedDateTime.of throw DateTimeException.
 */
package org.valvirix.utils.services.dateTime

import java.time.ZoneId
import java.time.ZonedDateTime

import org.valvirix.utils.annotations.IgnoreForTestVerification
import org.valvirix.utils.annotations.IscUtil
import org.valvirix.utils.models.DateModel

@IscUtil
object DateTimeUtil {
    const val zoneId = "Europe/Vienna"

    @IgnoreForTestVerification
    fun getZoneId(): ZoneId {
        return ZoneId.of(zoneId)
    }

    fun dateNow(): ZonedDateTime {
        return ZonedDateTime.now(getZoneId())
    }

    @IgnoreForTestVerification
    fun of(
        date: DateModel,
        second: Int = 0,
        nanoOfSecond: Int = 0,
        zoneId: ZoneId = ZoneId.of(DateTimeUtil.zoneId)
    ): ZonedDateTime {
        // DateModel supplies fields down to minutes; seconds and nanoseconds come only from the
        // parameters, 0 by default.
        return ZonedDateTime.of(
            date.year,
            date.month,
            date.dayOfMonth,
            date.hour,
            date.minute,
            second,
            nanoOfSecond,
            zoneId
        )
    }

    @IgnoreForTestVerification
    fun of(
        year: Int,
        month: Int,
        dayOfMonth: Int,
        hour: Int = 0,
        minute: Int = 0,
        second: Int = 0,
        nanoOfSecond: Int = 0,
        zoneId: ZoneId = ZoneId.of(DateTimeUtil.zoneId)
    ): ZonedDateTime {
        // A local time inside a daylight-saving gap is moved later by the gap, so 02:30 on the
        // spring-forward day in Vienna comes out as 03:30.
        return ZonedDateTime.of(
            year, month, dayOfMonth,
            hour, minute, second,
            nanoOfSecond, zoneId
        )
    }
}
