/*
 * Parses date-time text and renders it with PHP-style format letters. day and time read fixed
 * positions: the first ten characters hold the date, and characters 11–16 hold hour and minute.
 * formatDay and formatTime substitute a default pattern when the given one is blank, then pass the
 * parsed value to write. write walks the pattern one character at a time, and letters for a part
 * that is not present are emitted as literal text.
 */
package com.obrevik.posv3.ui.reports

import java.time.LocalDate
import java.time.LocalTime

/** PHP-style date/time formatting for report values. Format characters without a
 *  meaning here are echoed as-is. */
object PhpDates {
    private val MONTHS = listOf(
        "January", "February", "March", "April", "May", "June",
        "July", "August", "September", "October", "November", "December",
    )
    private val DAYS = listOf(
        "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday",
    )

    fun day(value: String): LocalDate? = runCatching {
        LocalDate.parse(value.take(10))
    }.getOrNull()

    fun time(value: String): LocalTime? = if (value.length >= 16)
        runCatching { LocalTime.parse(value.substring(11, 16)) }.getOrNull() else null

    fun formatDay(value: String, format: String): String {
        // Unparseable input comes back unchanged, whereas formatTime returns an empty string.
        val date = day(value) ?: return value
        return write(format.ifBlank { "m/d/Y" }, date, null)
    }

    fun formatTime(value: String, format: String): String {
        val t = time(value) ?: return ""
        // Seconds are read only when at least 19 characters exist; if they fail to parse, the
        // hour-minute value is kept, so 's' prints 00.
        val full = if (value.length >= 19)
            runCatching { LocalTime.parse(value.substring(11, 19)) }.getOrDefault(t) else t
        return write(format.ifBlank { "H:i" }, null, full)
    }

    private fun two(n: Int) = n.toString().padStart(2, '0')

    private fun write(format: String, d: LocalDate?, t: LocalTime?): String {
        val sb = StringBuilder()
        var i = 0
        while (i < format.length) {
            val c = format[i]
            // A trailing backslash with nothing after it falls through to the else branch and is
            // emitted itself.
            if (c == '\\' && i + 1 < format.length) { // escaped literal
                sb.append(format[i + 1]); i += 2; continue
            }
            // Maps hour 0 to 12, 13 to 1 and 12 to 12.
            val h12 = t?.let { if (it.hour % 12 == 0) 12 else it.hour % 12 }
            sb.append(
                when {
                    d != null && c == 'd' -> two(d.dayOfMonth)
                    d != null && c == 'j' -> d.dayOfMonth.toString()
                    d != null && c == 'm' -> two(d.monthValue)
                    d != null && c == 'n' -> d.monthValue.toString()
                    d != null && c == 'M' -> MONTHS[d.monthValue - 1].take(3)
                    d != null && c == 'F' -> MONTHS[d.monthValue - 1]
                    d != null && c == 'Y' -> d.year.toString()
                    d != null && c == 'y' -> two(d.year % 100)
                    // dayOfWeek.value runs 1 for Monday to 7 for Sunday, matching DAYS at index
                    // value minus one.
                    d != null && c == 'D' -> DAYS[d.dayOfWeek.value - 1].take(3)
                    d != null && c == 'l' -> DAYS[d.dayOfWeek.value - 1]
                    t != null && c == 'H' -> two(t.hour)
                    t != null && c == 'G' -> t.hour.toString()
                    t != null && c == 'h' -> two(h12!!)
                    t != null && c == 'g' -> h12!!.toString()
                    t != null && c == 'i' -> two(t.minute)
                    t != null && c == 's' -> two(t.second)
                    t != null && c == 'a' -> if (t.hour < 12) "am" else "pm"
                    t != null && c == 'A' -> if (t.hour < 12) "AM" else "PM"
                    else -> c.toString()
                },
            )
            i++
        }
        // Leading and trailing spaces are removed, including escaped or literal ones.
        return sb.toString().trim()
    }
}
