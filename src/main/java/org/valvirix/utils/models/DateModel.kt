package org.valvirix.utils.models

import java.time.DayOfWeek
import org.valvirix.utils.enums.DateTime

/**
 * A calendar date split into its parts; hour and minute stay 0 for a date-only value.
 */
class DateModel {
    /**
     * Null until set, like type below; the Int fields start at 0 instead.
     */
    var year: Int = 0
    var month: Int = 0
    var dayOfMonth: Int = 0
    var dayOfWeek: DayOfWeek? = null
    var hour: Int = 0
    var minute: Int = 0
    var weekNumber: Int = 0
    var type: DateTime? = null
}
