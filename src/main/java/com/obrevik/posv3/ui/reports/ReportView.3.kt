/*
 * Draws the top of a report screen from a ReportModel: a back button, a title with an optional
 * subtitle, and pill buttons that switch between the page's in-app views. Head works out the
 * title, subtitle and view list from the model's work and page, then lays them out one way on a
 * tablet and another on a phone. Views draws the pills and passes each tap to onView with the
 * chosen report and its view list. Both read brand colours and the tablet flag from composition
 * locals.
 */
package com.obrevik.posv3.ui.reports

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.obrevik.pos.core.ReportViewChoice
import com.obrevik.posv3.ui.LocalBrand
import com.obrevik.posv3.ui.common.LocalTablet
import com.obrevik.posv3.ui.common.TextButton

// Report header: back button, title and subtitle, and the in-app view pills
// (beside the title on a tablet, below it on a phone; shown only for two or more views).
@Composable
private fun Head(model: ReportModel, onBack: () -> Unit, onView: (String, List<String>) -> Unit) {
    val brand = LocalBrand.current
    val tablet = LocalTablet.current
    // A refused work or page falls back to the plain reports title with no subtitle.
    val page = model.page
    val fallback = model.work.refused != null || page?.refused != null
    // When nothing is refused but no page is loaded yet, the title is an empty string, though the
    // title Text is still placed.
    val title = when {
        fallback -> l("module_reports")
        page == null -> ""
        else -> said(page.title)
    }
    // Print-only subtitle is suppressed on screen.
    val subtitle = if (page == null || fallback || page.subtitlePrintOnly) "" else said(page.subtitle)
    // In-app views only; none when falling back.
    val views = if (page == null || fallback) emptyList() else page.views.filter { it.inApp }

    Column(Modifier.fillMaxWidth().padding(start = 8.dp, end = 16.dp, top = 4.dp)) {
        TextButton(
            onClick = onBack,
            modifier = Modifier.testTag("ReportBack"),
            contentPadding = PaddingValues(start = 8.dp, end = 16.dp),
        ) { Text("‹  Reports", color = brand.ink, style = MaterialTheme.typography.bodyMedium) }
        // The title block is a lambda that takes a Modifier so one definition serves both layouts:
        // weight(1f) in the tablet Row leaves the pills their natural width on the right, and
        // fillMaxWidth on a phone.
        val header = @Composable { mod: Modifier ->
            Column(mod.padding(start = 8.dp)) {
                Text(
                    title,
                    modifier = Modifier.testTag("ReportTitle").semantics { heading() },
                    color = brand.ink,
                    style = MaterialTheme.typography.titleLarge,
                )
                if (subtitle.isNotEmpty()) {
                    Text(
                        subtitle,
                        modifier = Modifier.padding(top = 2.dp).testTag("ReportSubtitle"),
                        color = brand.muted,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
            }
        }
        if (tablet) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                header(Modifier.weight(1f))
                // One view gives nothing to switch between, so the pills only appear from two
                // views up.
                if (views.size >= 2) {
                    Views(views, Modifier.padding(start = 12.dp), onView = onView)
                }
            }
        } else {
            // On a phone, Views always takes its single scrolling line, because its grid needs the
            // tablet flag.
            header(Modifier.fillMaxWidth())
            if (views.size >= 2) {
                Views(views, Modifier.fillMaxWidth().padding(start = 8.dp, top = 10.dp), onView = onView)
            }
        }
    }
}

/** The in-app view pills — a grid for several views on a tablet, otherwise one line. */
@Composable
private fun Views(views: List<ReportViewChoice>, modifier: Modifier, onView: (String, List<String>) -> Unit) {
    val brand = LocalBrand.current
    val tablet = LocalTablet.current

    // The local Chip captures onView and brand, and hands the choice's report and view list to
    // onView unchanged.
    @Composable
    fun Chip(v: ReportViewChoice, mod: Modifier) {
        TextButton(
            onClick = { onView(v.report, v.view) },
            modifier = mod,
            border = ButtonDefaults.outlinedButtonBorder(enabled = true),
            contentPadding = PaddingValues(horizontal = 12.dp, vertical = 6.dp),
        ) {
            // One ellipsized line keeps a long label from making its pill taller than the others.
            Text(
                said(v.label),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                color = brand.ink,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
    // Head only calls this with two or more views, so a tablet with exactly two still gets the
    // scrolling line.
    if (views.size >= 3 && tablet) {
        // Several views deserve a band, not a horizontal scroll: a fixed grid.
        val rows = views.chunked(4)
        Column(modifier, verticalArrangement = Arrangement.spacedBy(6.dp)) {
            rows.forEach { row ->
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    row.forEach { Chip(it, Modifier.weight(1f)) }
                    // Equal-weight Spacers fill the gaps in a short last row, so each chip stays a
                    // quarter of the width and lines up under the row above. For example, a row of
                    // two gets two spacers.
                    repeat(4 - row.size) { Spacer(Modifier.weight(1f)) }
                }
            }
        }
    } else {
        // Otherwise a single scrollable line.
        Row(
            modifier.horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
        ) { views.forEach { Chip(it, Modifier) } }
    }
}
