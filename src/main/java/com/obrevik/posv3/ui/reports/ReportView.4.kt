package com.obrevik.posv3.ui.reports

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Icon
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.obrevik.pos.core.ReportViewChoice
import com.obrevik.posv3.ui.common.BarTone
import com.obrevik.posv3.ui.common.InfoBar

/** Segmented row for switching between the report's views. */
@Composable
private fun Views(
    views: List<ReportViewChoice>,
    modifier: Modifier,
    onView: (String, List<String>) -> Unit,
) {
    SingleChoiceSegmentedButtonRow(
        modifier = modifier.testTag("ReportViews").semantics { contentDescription = l("rpos_reports_views") },
    ) {
        views.forEachIndexed { index, choice ->
            val (glyph, label) = ReportLooks.view(choice.view)
            val current = choice.current
            // Index and count let the first and last buttons take the rounded outer ends.
            val shape = SegmentedButtonDefaults.itemShape(index, views.size)
            val itemModifier = Modifier.testTag("ReportViewItem_${choice.view}")
            // Picking the view that is already current does nothing. The lambda is remembered per
            // choice and callback, so it is rebuilt only when either changes.
            val onPick = remember(choice, onView) { { if (!choice.current) onView(choice.report, choice.segments) } }
            SegmentedButton(
                selected = current,
                onClick = onPick,
                shape = shape,
                modifier = itemModifier,
                icon = { Icon(glyph, null, Modifier.size(18.dp)) },
                label = { Text(l(label), maxLines = 1) },
            )
        }
    }
}

/**
 * Shows at most one error bar: the page's refusal, otherwise the model's failure.
 */
@Composable
private fun Refusals(model: ReportModel) {
    // With no page loaded, nothing is shown, even if a failure is set.
    val page = model.page ?: return
    val refusal = page.refused
    if (refusal != null) {
        InfoBar(BarTone.Error, said(refusal.parts),
            Modifier.padding(start = 16.dp, top = 12.dp, end = 16.dp).widthIn(max = 900.dp),
            tag = "ReportRefused")
        // A refusal takes precedence, so a failure message is never shown alongside it.
        return
    }
    val failure = model.failed ?: return
    InfoBar(BarTone.Error, failure, Modifier.padding(start = 16.dp, top = 12.dp, end = 16.dp), tag = "ReportFailed")
}
