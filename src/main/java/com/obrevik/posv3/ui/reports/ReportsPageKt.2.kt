package com.obrevik.posv3.ui.reports

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ReceiptLong
import androidx.compose.material.icons.filled.Gavel
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.obrevik.posv3.ui.Brand

// Content of one report tile card: its header row with icon and title,
// the rows of details, and the list of bir forms with their links.
@Composable
private fun ColumnScope.TileCardContent(
    tile: DrawnTile,
    brand: Brand,
    titleText: String,
    onAction: (String) -> Unit,
    onBir: (DrawnBir) -> Unit,
) {
    Column(modifier = Modifier.padding(top = 14.dp, bottom = 8.dp)) {
        Row(
            modifier = Modifier.padding(horizontal = 16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Surface(
                modifier = Modifier.size(40.dp),
                shape = MaterialTheme.shapes.medium,
                color = MaterialTheme.colorScheme.secondaryContainer,
            ) {
                Box(contentAlignment = Alignment.Center) {
                    // Null description: the icon is decorative and the title beside it names the
                    // card.
                    Icon(
                        ReportLooks.subject(tile.tile.icon), null, Modifier.size(22.dp),
                        tint = MaterialTheme.colorScheme.onSecondaryContainer,
                    )
                }
            }
            Spacer(Modifier.width(12.dp))
            // Marking the title as a heading lets screen readers jump from card to card.
            Text(titleText, style = MaterialTheme.typography.titleMedium, color = brand.ink,
                modifier = Modifier.semantics { heading() })
        }
        Spacer(Modifier.height(4.dp))
        for (row in tile.rows) {
            ReportRowItem(row, onAction)
        }
        // The forms header appears only when the tile has at least one form; an empty list shows
        // neither the header nor any link rows.
        if (tile.bir.isNotEmpty()) {
            Row(
                modifier = Modifier.padding(start = 16.dp, end = 16.dp, top = 10.dp, bottom = 2.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(Icons.Filled.Gavel, null, Modifier.size(16.dp), tint = brand.muted)
                Spacer(Modifier.width(8.dp)); Text(l("rpos_reports_bir_forms"),
                    style = MaterialTheme.typography.labelLarge, color = brand.muted)
            }
            for (bf in tile.bir) {
                LinkRow(l(bf.form.titleKey), "", Icons.AutoMirrored.Filled.ReceiptLong,
                    "ReportsBir_${bf.form.form}",
                    remember(onBir, bf) { { onBir(bf) } })
            }
        }
    }
}
