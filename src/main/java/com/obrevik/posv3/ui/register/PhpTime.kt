/*
 * Turns "yyyy-MM-dd HH:mm:ss" stamps into display text. Both public entry points first run the
 * stamp through parse and return the input unchanged when it fails. localFromUtc then moves the
 * instant from UTC to the device zone and uses a short localized style. php builds one combined
 * date-and-time PHP format string and hands it to format, which walks it one character at a time.
 */
package com.obrevik.posv3.ui.register

import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Locale

/** A subset of PHP date() formatting, used for the configured date and
 *  time formats, which are PHP format strings. */
object PhpTime {
    /**
     * Every stamp must match this fixed pattern exactly, or parse rejects it.
     */
    private val CORE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.ROOT)

    /** Shows a UTC stamp as a short local date-time; unparseable stamps
     *  pass through untouched. */
    fun localFromUtc(utc: String): String {
        val at = parse(utc) ?: return utc
        // The parsed value carries no zone, so it is pinned to UTC before being shifted into the
        // system default zone.
        return at.atOffset(ZoneOffset.UTC)
            .atZoneSameInstant(ZoneId.systemDefault())
            .format(DateTimeFormatter.ofLocalizedDateTime(FormatStyle.SHORT).withLocale(Locale.getDefault()))
    }

    /** Renders a "yyyy-MM-dd HH:mm:ss" stamp in the given PHP formats,
     *  falling back to defaults when they are empty; unparseable stamps
     *  pass through untouched. */
    fun php(time: String, dateFormat: String, timeFormat: String): String {
        val t = parse(time) ?: return time
        // The date and time formats are joined by one space; an empty date format becomes "m/d/Y"
        // and an empty time format becomes "h:i:s A".
        return format(t, "${dateFormat.ifEmpty { "m/d/Y" }} ${timeFormat.ifEmpty { "h:i:s A" }}")
    }

    fun parse(time: String): LocalDateTime? =
        try {
            LocalDateTime.parse(time, CORE)
        } catch (e: Exception) {
            // Any parse failure becomes null instead of an exception, which lets callers pass the
            // raw text through.
            null
        }

    fun format(t: LocalDateTime, format: String): String {
        val out = StringBuilder()
        var i = 0
        while (i < format.length) {
            val c = format[i]
            // A backslash copies the next character literally and both are skipped; a lone
            // trailing backslash falls through and is copied itself.
            if (c == '\\' && i + 1 < format.length) {
                out.append(format[i + 1])
                i += 2
                continue
            }
            // 'w' maps ISO days 1..7 to 0..6 with Sunday as 0 (7 % 7), 'z' is zero-based so the
            // year's first day gives 0, and hour 12 counts as PM.
            out.append(when (c) {
                'Y' -> t.year.toString()
                'y' -> t.format(DateTimeFormatter.ofPattern("yy", Locale.ENGLISH))
                'm' -> t.format(DateTimeFormatter.ofPattern("MM", Locale.ENGLISH))
                'n' -> t.monthValue.toString()
                'M' -> t.format(DateTimeFormatter.ofPattern("MMM", Locale.ENGLISH))
                'F' -> t.format(DateTimeFormatter.ofPattern("MMMM", Locale.ENGLISH))
                'd' -> t.format(DateTimeFormatter.ofPattern("dd", Locale.ENGLISH))
                'j' -> t.dayOfMonth.toString()
                'D' -> t.format(DateTimeFormatter.ofPattern("EEE", Locale.ENGLISH))
                'l' -> t.format(DateTimeFormatter.ofPattern("EEEE", Locale.ENGLISH))
                'N' -> t.dayOfWeek.value.toString()
                'w' -> (t.dayOfWeek.value % 7).toString()
                't' -> t.toLocalDate().lengthOfMonth().toString()
                'z' -> (t.dayOfYear - 1).toString()
                'H' -> t.format(DateTimeFormatter.ofPattern("HH", Locale.ENGLISH))
                'G' -> t.hour.toString()
                'h' -> t.format(DateTimeFormatter.ofPattern("hh", Locale.ENGLISH))
                'g' -> t.format(DateTimeFormatter.ofPattern("h", Locale.ENGLISH))
                'i' -> t.format(DateTimeFormatter.ofPattern("mm", Locale.ENGLISH))
                's' -> t.format(DateTimeFormatter.ofPattern("ss", Locale.ENGLISH))
                'A' -> if (t.hour < 12) "AM" else "PM"
                'a' -> if (t.hour < 12) "am" else "pm"
                else -> c.toString()
            })
            // Each path advances by at least one character, so the loop always ends.
            i++
        }
        return out.toString()
    }
}
