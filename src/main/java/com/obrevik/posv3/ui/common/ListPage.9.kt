package com.obrevik.posv3.ui.common

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

/**
 * One chip per option. The chip whose value equals status.chosen shows a check, and the row
 * scrolls sideways instead of wrapping.
 */
@Composable
fun StatusChips(status: ListStatus, modifier: Modifier = Modifier) {
    Row(
        modifier
            .horizontalScroll(rememberScrollState())
            .semantics { contentDescription = status.label }
            .testTag("${status.tag}Chips"),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        status.options.forEach { option ->
            val selected = option.value == status.chosen
            FilterChip(
                selected = selected,
                onClick = {
                    // Re-choosing the current option does nothing
                    if (!selected) status.onChoose(option.value)
                },
                label = { Text(option.label, maxLines = 1) },
                modifier = Modifier.testTag("${status.tag}_${option.value}"),
                leadingIcon = if (selected) {
                    { Text("✓") }
                } else {
                    null
                }
            )
        }
    }
}

// Summary of the chosen filters: the none text, the single label, or the first label plus a count of the rest.
private fun filtersText(filters: ListFilters): String {
    // Labels follow options order, not chosen order, and chosen values with no matching option are
    // dropped; options a, b, c with chosen {c, a} give "A +1".
    val labels = filters.options.filter { it.value in filters.chosen }.map { it.label }
    return when {
        // Also reached when chosen matches no option.
        labels.isEmpty() -> filters.noneText
        labels.size == 1 -> labels.first()
        else -> "${labels[0]} +${labels.size - 1}"
    }
}
