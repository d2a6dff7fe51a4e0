package com.obrevik.posv3.ui.taxes

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.obrevik.pos.core.TaxesScreen
import com.obrevik.posv3.ui.Brand
import com.obrevik.posv3.ui.common.LocalTablet

/** Content of one tax card row: its label and number, its buttons, its field boxes and its errors. */
@Composable
private fun CardRowContent(tab: RowTabState, row: TaxRowState, brand: Brand, screen: TaxesScreen, onClick: () -> Unit) {
    Column(
        modifier = Modifier.padding(start = 16.dp, end = 4.dp, top = 4.dp, bottom = 16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The label takes the leftover width and is cut to one line with an ellipsis, so a
            // long label never pushes the buttons off the row.
            Text(l(tab.labelKey) + " " + row.number, color = brand.ink,
                style = MaterialTheme.typography.titleMedium,
                modifier = Modifier.weight(1f), maxLines = 1, overflow = TextOverflow.Ellipsis)
            RowButtons(tab, row)
        }
        Column(modifier = Modifier.padding(end = 12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            if (LocalTablet.current) {
                // Two field boxes per line on tablets.
                tab.fields.chunked(2).forEach { pair ->
                    Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                        pair.forEach { f -> RowFieldBox(f, row, screen, onClick, Modifier.weight(1f)) }
                        // With an odd number of fields the last chunk holds one box, so the spacer
                        // takes the other half and keeps that box at half width, lined up with the
                        // boxes above. For example, 5 fields give rows of 2, 2 and 1.
                        if (pair.size == 1) Spacer(Modifier.weight(1f))
                    }
                }
            } else {
                tab.fields.forEach { f -> RowFieldBox(f, row, screen, onClick, Modifier.fillMaxWidth()) }
            }
            // Errors come after every field box in both layouts.
            RowErrors(row)
        }
    }
}
