package com.obrevik.posv3.ui.cashups

import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.time.format.TextStyle
import java.util.Locale

// ═════════════════════════════════════════════════════════════════════════════
// PHP date() subset
// ═════════════════════════════════════════════════════════════════════════════
fun phpFormat(t: LocalDateTime, format: String): String {
    // Names stay English whatever the device locale.
    val locale = Locale.ENGLISH
    val sb = StringBuilder()
    var i = 0
    while (i < format.length) {
        val c = format[i]
        // A backslash prints the next character literally; a lone trailing backslash is printed as
        // is.
        if (c == '\\' && i + 1 < format.length) {
            sb.append(format[i + 1]); i += 2; continue
        }
        // Unlisted letters are copied unchanged. 'g' maps hour 0 to 12 and 13 to 1; 'w' maps
        // Sunday's 7 to 0.
        sb.append(
            when (c) {
                'd' -> "%02d".format(Locale.ROOT, t.dayOfMonth)
                'j' -> "${t.dayOfMonth}"
                'D' -> t.dayOfWeek.getDisplayName(TextStyle.SHORT, locale)
                'l' -> t.dayOfWeek.getDisplayName(TextStyle.FULL, locale)
                'N' -> "${t.dayOfWeek.value}"
                'w' -> "${t.dayOfWeek.value % 7}"
                'F' -> t.month.getDisplayName(TextStyle.FULL, locale)
                'M' -> t.month.getDisplayName(TextStyle.SHORT, locale)
                'm' -> "%02d".format(Locale.ROOT, t.monthValue)
                'n' -> "${t.monthValue}"
                't' -> "${t.toLocalDate().lengthOfMonth()}"
                'Y' -> "${t.year}"
                'y' -> "%02d".format(Locale.ROOT, t.year % 100)
                'a' -> if (t.hour < 12) "am" else "pm"
                'A' -> if (t.hour < 12) "AM" else "PM"
                'g' -> "${((t.hour + 11) % 12) + 1}"
                'h' -> "%02d".format(Locale.ROOT, ((t.hour + 11) % 12) + 1)
                'G' -> "${t.hour}"
                'H' -> "%02d".format(Locale.ROOT, t.hour)
                'i' -> "%02d".format(Locale.ROOT, t.minute)
                's' -> "%02d".format(Locale.ROOT, t.second)
                'z' -> "${t.dayOfYear - 1}"
                else -> "$c"
            }
        )
        i++
    }
    return sb.toString()
}

fun isoMoment(iso: String): LocalDateTime {
    return try {
        // Text with a trailing offset or 'Z' is rejected by this formatter and falls back too.
        LocalDateTime.parse(iso, DateTimeFormatter.ISO_LOCAL_DATE_TIME)
    } catch (_: Exception) {
        // Any unparseable input yields the current time instead of an error, so bad data is
        // rendered as "now".
        LocalDateTime.now()
    }
}
