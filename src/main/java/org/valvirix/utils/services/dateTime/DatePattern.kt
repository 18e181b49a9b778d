package org.valvirix.utils.services.dateTime

// a date/time pattern from a (German) mat-form-field or string builder
enum class DatePattern(var pattern: String) {
    /**
     * Day-first German form, e.g. "01.02.2023". Lower-case yyyy is year-of-era.
     */
    Date(pattern = "dd.MM.yyyy"),
    DateTime(pattern = "dd.MM.yyyy HH:mm"),
    // a date/time pattern from a (German) mat-date-picker
    DatePicker(pattern = "yyyy-MM-dd")
}
