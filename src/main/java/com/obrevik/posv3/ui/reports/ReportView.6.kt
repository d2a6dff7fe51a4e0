package com.obrevik.posv3.ui.reports

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.AssistChipDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.obrevik.pos.core.ReportFilter
import com.obrevik.posv3.ui.common.AssistChip
import com.obrevik.posv3.ui.common.ChoiceSheet
import com.obrevik.posv3.ui.common.Option
import com.obrevik.posv3.ui.common.localTablet

/**
 * One filter, a single dropdown (DropdownMenu on tablet, a labelled sheet on phone).
 */
@Composable
private fun FilterPicker(filter: ReportFilter, onChoose: (String) -> Unit) {
    // Held with remember only, so an open picker closes after a configuration change.
    var open by remember { mutableStateOf(false) }
    val tablet = localTablet.current
    val label = l(filter.labelKey)
    val options = filter.choices.map { Option(it.value, said(it.words)) }
    val current = options.firstOrNull { it.value == filter.value }
    // When filter.value matches no choice, the filter's own label stands in for the current
    // choice.
    val currentLabel = current?.label ?: label
    // This is also the prefix for per-option tags, so filter name "period" with value "week" gives
    // "ReportFilter_period_week".
    val tag = "ReportFilter_" + filter.name
    // The Box anchors the DropdownMenu to the chip's top-left corner.
    Box(contentAlignment = Alignment.TopStart) {
        // On phones a current label longer than 12 characters drops the "label:" prefix to fit the
        // 240dp cap. The semantics description always keeps both parts, so screen readers still
        // hear which filter this is.
        AssistChip(
            onClick = { open = true },
            label = {
                Text(
                    text = if (!tablet && currentLabel.length > 12) currentLabel else "$label: $currentLabel",
                    maxLines = 1, overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.widthIn(max = if (tablet) 320.dp else 240.dp),
                )
            },
            modifier = Modifier.testTag(tag)
                .semantics(mergeDescendants = false) { contentDescription = "$label: $currentLabel" },
            leadingIcon = {
                Icon(ReportLooks.filter(filter.name), null, Modifier.size(AssistChipDefaults.IconSize))
            },
            trailingIcon = {
                Icon(Icons.Filled.ArrowDropDown, null, Modifier.size(AssistChipDefaults.IconSize))
            },
        )
        // On tablets the DropdownMenu stays composed and only its expanded flag changes. On phones
        // the ChoiceSheet is composed only while open, so dismissing it removes it.
        if (tablet) {
            DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
                options.forEach { o ->
                    DropdownMenuItem(
                        text = {
                            Text(o.label, fontWeight = if (o.value == filter.value) FontWeight.SemiBold else FontWeight.Normal)
                        },
                        onClick = { open = false; onChoose(o.value) },
                        modifier = Modifier.testTag("${tag}_${o.value}"),
                        leadingIcon = {
                            if (o.value == filter.value) Icon(Icons.Filled.Check, null, Modifier.size(18.dp))
                            else Spacer(Modifier.size(18.dp))
                        },
                    )
                }
            }
        } else if (open) {
            ChoiceSheet(
                title = label, options = options, selected = filter.value,
                onDismiss = { open = false }, idPrefix = tag,
                onPick = { value -> open = false; onChoose(value) },
            )
        }
    }
}
