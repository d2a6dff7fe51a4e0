package com.obrevik.posv3.shop

import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * The current time in the shop's own zone.
 */
object ShopClock {
    /**
     * 24-hour, zero-padded, no zone in the text.
     */
    private val CORE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")

    /**
     * When set, at and now return it; unixNow ignores it.
     */
    @Volatile
    var fixed: LocalDateTime? = null

    // always read the system wall clock;
    fun unixNow(): Long = System.currentTimeMillis() / 1000

    /** The shop's current wall time as yyyy-MM-dd HH:mm:ss text. */
    fun now(timezone: String): String = at(timezone).format(CORE)

    /**
     * The shop's current wall time, or [fixed] when it is set.
     */
    fun at(timezone: String): LocalDateTime = fixed ?: LocalDateTime.now(zone(timezone))

    fun zone(timezone: String): ZoneId =
        try {
            ZoneId.of(timezone)
        } catch (_: Exception) {
            // An unknown or malformed zone id falls back to the phone's zone instead of throwing.
            ZoneId.systemDefault()
        }
}
