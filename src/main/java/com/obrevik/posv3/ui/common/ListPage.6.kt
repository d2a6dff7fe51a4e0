package com.obrevik.posv3.ui.common

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.obrevik.posv3.ui.LocalBrand

// The toolbar: the search field is given a FIXED width, and everything else (status chip,
// ticked actions, date and branch pickers, filters button) lives in one horizontally-scrolling
// Row inside a weight(1), so the toolbar stays one row tall.
@Composable
private fun TabletToolbar(
    texts: ListTexts,
    search: ListSearch,
    selection: ListSelection,
    ticked: List<TickedAction>,
    dates: ListPicker?,
    filters: ListFilters?,
    branch: ListPicker?,
    status: ListStatus?,
) {
    val brand = LocalBrand.current
    // One row: the scrollable button strip takes the spare width; the search field keeps
    // a FIXED width and is never squeezed.
    Row(
        Modifier
            .fillMaxWidth()
            .padding(start = 12.dp, top = 8.dp, end = 16.dp, bottom = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) makes this strip measure after the spacer and search field, so it only gets
        // the leftover width; horizontalScroll lets extra buttons scroll instead of wrapping or
        // squeezing the field.
        Row(
            Modifier
                .weight(1f)
                .horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Call order sets the left-to-right order of the buttons.
            status?.let { StatusChip(it) }
            ticked.forEach { a ->
                val enabled = a.enabled(selection.ticked.toList())
                TextButton(
                    onClick = { a.onClick(selection.ticked.toList()) },
                    modifier = Modifier.testTag(a.tag),
                    enabled = enabled,
                    colors = if (a.danger)
                        ButtonDefaults.textButtonColors(contentColor = brand.danger)
                    else ButtonDefaults.textButtonColors(),
                ) { ButtonWords(a.icon, a.name) }
            }
            dates?.let { PickerButton(it) }
            // A single "Filters" entry; the filter controls are not inline here.
            filters?.let { FiltersButton(it) }
            // The branch picker needs at least two options to mean anything.
            branch?.takeIf { it.options.size > 1 }?.let { PickerButton(it) }
        }
        Spacer(Modifier.width(12.dp))
        // The fixed parts take 340dp (12 + 16 padding, 12 spacer, 300 field), so a 1000dp toolbar
        // leaves 660dp for the strip.
        SearchField(search, Modifier.width(300.dp))
    }
}
