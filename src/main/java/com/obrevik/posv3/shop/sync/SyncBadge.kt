/*
 * Formats sync times and turns a SyncRound into a BadgeView of kind, headline and detail lines,
 * with all text drawn from Words keys.
 */
package com.obrevik.posv3.shop.sync

import com.obrevik.posv3.Words
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

object SyncBadge {

    private val TIME = DateTimeFormatter.ofPattern("MMM d, h:mm a", Locale.ENGLISH)

    /**
     * Reads unix seconds and prints them in the given zone with English month names.
     */
    fun time(unix: Long, zone: ZoneId = ZoneId.systemDefault()): String =
        TIME.format(Instant.ofEpochSecond(unix).atZone(zone))

    /**
     * A problem wins over staleness, staleness over offline, and offline over online, for both the
     * kind and the headline. The round's own problem is preferred to the status's, and an empty
     * string counts as none. The time formatter can be passed in.
     */
    fun describe(round: SyncRound, shopName: String, time: (Long) -> String = SyncBadge::time): BadgeView {
        val last = round.status.lastSyncedAt?.let(time)
        val problem = round.problem?.takeIf { it.isNotEmpty() } ?: round.status.problem.takeIf { it.isNotEmpty() }
        val connection =
            if (round.reached) Words.t("conn_online_tip", shopName)
            else Words.t("conn_offline_tip") +
                (round.status.lastPullAt?.let { " " + Words.t("conn_last", time(it)) } ?: "")
        val staleText = if (last == null) Words.t("sync_never") else Words.t("sync_not_since", last)
        val detail = buildList {
            add(connection)
            if (round.status.stale) add(staleText)
            else last?.let { add(Words.t("sync_last", it)) }
            when {
                // Unsent sales are reported in place of the general unsent count, never both.
                round.status.unsentSales > 0 -> add(Words.t("sync_unsent_sales", round.status.unsentSales))
                round.status.unsent > 0 -> add(Words.t("sync_unsent", round.status.unsent))
            }
            if (problem != null) add(Words.t("sync_problem", problem))
        }
        return BadgeView(
            when {
                problem != null -> BadgeKind.Problem
                round.status.stale -> BadgeKind.Stale
                !round.reached -> BadgeKind.Offline
                else -> BadgeKind.Online
            },
            when {
                problem != null -> Words.t("sync_badge_problem")
                round.status.stale -> staleText
                !round.reached -> Words.t("conn_offline")
                else -> Words.t("conn_online")
            },
            detail,
        )
    }
}
