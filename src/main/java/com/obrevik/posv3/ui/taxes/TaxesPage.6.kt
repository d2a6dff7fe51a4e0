package com.obrevik.posv3.ui.taxes

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.obrevik.pos.core.TaxesScreen
import com.obrevik.posv3.ui.Brand
import com.obrevik.posv3.ui.LocalBrand

/**
 * Lays out one tax row: a fixed-width label on the left, the tab's fields sharing the rest of the
 * width by weight, then buttons and errors below.
 */
@Composable
private fun inlineRowContent(
    tab: RowTabState,
    state: TaxRowState,
    brand: Brand,
    screen: TaxesScreen,
    update: () -> Unit,
) {
    Column(
        modifier = Modifier
            .padding(start = 16.dp, top = 8.dp, end = 4.dp, bottom = 8.dp),
    ) {
        Row(
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The row's label and number, read only, shown for every tab.
            Text(
                l(tab.labelKey) + " " + state.number,
                style = MaterialTheme.typography.titleSmall,
                color = brand.ink,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier
                    .width(112.dp)
                    .padding(top = 18.dp),
            )
            // Editable fields for the current tab, to the right of the number.
            tab.fields.forEach { field ->
                RowFieldBox(
                    field = field,
                    state = state,
                    screen = screen,
                    update = update,
                    modifier = Modifier.weight(field.weight),
                )
            }
        }
        Row(modifier = Modifier.padding(top = 4.dp)) { RowButtons(tab, state) }
        // Starts 120.dp in, the 112.dp label width plus the 8.dp row spacing, so errors line up
        // under the first field.
        RowErrors(state, Modifier.padding(start = 120.dp, bottom = 2.dp))
    }
}

@Composable
internal fun CardRow(
    tab: RowTabState,
    row: TaxRowState,
    screen: TaxesScreen,
    submit: () -> Unit,
) {
    val brand = LocalBrand.current
    // The card's color comes from the row's state.
    val container = rowColor(row)
    Surface(
        shape = MaterialTheme.shapes.large,
        color = container,
        modifier = Modifier.fillMaxWidth().testTag("TaxRow${row.number}"),
    ) {
        cardRowContent(tab, row, brand, screen, submit)
    }
}
