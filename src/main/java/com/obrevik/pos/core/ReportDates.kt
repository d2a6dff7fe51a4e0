/*
 * Holds start and end strings, date ranges, a time flag and format strings.
 */
package com.obrevik.pos.core

data class ReportDates(var start: String, var end: String, var withTime: Boolean, var ranges: List<DateRange>, var dateFormat: String, var timeFormat: String) {
    companion object
}
