package com.obrevik.posv3.ui.reports

import android.content.Context

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import com.obrevik.pos.core.ReportsScreen
import com.obrevik.posv3.shop.Session
import com.obrevik.posv3.ui.common.PageWork
import com.obrevik.posv3.ui.readings.ReadingsModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The reports hub controller. It keeps the hub's state: the service, the
 * loaded screen, the find text and which view is open ([shown]). Opening a
 * report or a reading wraps it in its own model with a fresh [PageWork].
 */
class ReportsModel(val session: Session, val work: PageWork) {
    var service by mutableStateOf<ReportsService?>(null)
        private set
    var screen by mutableStateOf<ReportsScreen?>(null)
        private set
    var typed by mutableStateOf("")
    var find by mutableStateOf("")
        private set
    var shown by mutableStateOf<ReportsShown>(ReportsShown.Tiles)
        private set

    /** Opens the service for the session, loads the English lines when a
     *  context is given, then loads the screen. Each step retries the whole open. */
    suspend fun open(context: Context? = null) {
        // A null result stops the open. The retry lambda repeats the whole open, including opening
        // the service again.
        val fresh = work.run(again = { open(context) }) { ReportsService.forSession(session) } ?: return
        service = fresh
        if (context != null) withContext(Dispatchers.IO) { EnglishLines.load(context) }
        // The service is already set here even when the screen fails to load.
        screen = work.run(again = { open(context) }) { fresh.screen() } ?: return
    }

    /** Sets the find to the trimmed text. */
    fun search(text: String) { find = text.trim() }

    fun clearFind() { typed = ""; find = "" }

    fun openReport(report: String, segments: List<String> = emptyList()) {
        shown = ReportsShown.Report(ReportModel(session, PageWork(), report, segments))
    }

    fun openReading(z: Boolean) {
        // Forms are gathered from every tile, counting only in-app ones. With no screen, both
        // reading flags are false.
        val forms = screen?.tiles.orEmpty().flatMap { it.bir }.filter { it.inApp }
                .map { it.form }.toSet()
        shown = ReportsShown.Reading(
            ReadingsModel(session, PageWork(), z,
                "x_reading" in forms, "z_reading" in forms))
    }

    fun openCashups() { shown = ReportsShown.Cashups }

    fun back() { shown = ReportsShown.Tiles }

    /** Clears the problem and repeats the failed work, or opens the hub again
     *  when there is none; does nothing once the work was refused. */
    suspend fun tryAgain() {
        work.problem = null
        // The retry is taken and cleared before it runs, so a new failure can record its own
        // retry, and a refusal still leaves it cleared.
        val retry = work.retry
        work.retry = null
        // This check comes after the clearing, so once refused the old retry is dropped and never
        // run.
        if (work.refused != null) return
        if (retry != null) retry() else open()
    }

    /** The tiles as the body draws them. */
    internal fun drawn(): List<DrawnTile> = drawnOf(screen)

    companion object {
        /** Keeps the rows and BIR forms whose text contains every word of the
         *  find; tiles left with nothing are dropped. */
        internal fun foundIn(drawn: List<DrawnTile>, find: String): List<DrawnTile> {
            // Splitting on single spaces leaves empty pieces for repeated spaces, so they are
            // dropped. A blank find returns every tile unchanged.
            val words = find.lowercase().split(' ').filter(String::isNotEmpty)
            if (words.isEmpty()) return drawn
            return drawn.mapNotNull { tile ->
                val rows = tile.rows.filter { foundInMatch(words, it.text) }
                val bir = tile.bir.filter { foundInMatch(words, it.text) }
                if (rows.isEmpty() && bir.isEmpty()) null else DrawnTile(tile.tile, rows, bir)
            }
        }

        /** True when every word appears in the text, ignoring case. */
        private fun foundInMatch(words: List<String>, text: String): Boolean {
            val t = text.lowercase()
            // This is true when every word occurs as a substring, for example "z read" in "z
            // reading".
            return words.none { it !in t }
        }

        internal fun drawnOf(screen: ReportsScreen?): List<DrawnTile> =
            screen?.tiles.orEmpty().mapNotNull { tile ->
                val title = both(tile.titleKey)
                val rows = tile.rows.mapNotNull { row ->
                    val live = row.views.filter { it.inApp }
                    // Rows with no in-app view are dropped. A tile with no rows and no BIR forms
                    // left is dropped too.
                    if (live.isEmpty()) null
                    else DrawnRow(row, live, (listOf(both(row.labelKey), both(row.hintKey)) +
                            row.aliases.map(::both) + title).joinToString(" | "))
                }
                val bir = tile.bir.filter { it.inApp }.map {
                    DrawnBir(it, listOf(it.titleKey, "rpos_reports_bir_forms")
                            .map(::both).plus(title).joinToString(" | "))
                }
                if (rows.isEmpty() && bir.isEmpty()) null else DrawnTile(tile, rows, bir)
            }
    }
}
