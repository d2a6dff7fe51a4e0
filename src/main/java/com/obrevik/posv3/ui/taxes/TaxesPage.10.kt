package com.obrevik.posv3.ui.taxes

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.obrevik.pos.core.TaxRateListRow
import com.obrevik.posv3.ui.LocalBrand

@Composable
internal fun RateCard(row: TaxRateListRow) {
    val brand = LocalBrand.current
    Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
        // Weight 1f gives this column only the width left after the rate column, so long codes
        // ellipsize instead of pushing the rate off the card.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(row.taxCode, color = brand.ink, fontWeight = FontWeight.SemiBold, overflow = TextOverflow.Ellipsis, maxLines = 1, style = MaterialTheme.typography.titleMedium)
            // Blank parts are dropped before joining, so a missing category or jurisdiction leaves
            // no stray " · " separator; when both are blank the subtitle line is omitted entirely.
            val sub = listOf(row.taxCategory, row.jurisdictionName).filter { it.isNotBlank() }.joinToString(" · ")
            if (sub.isNotEmpty()) Text(sub, color = brand.muted, overflow = TextOverflow.Ellipsis, maxLines = 2, style = MaterialTheme.typography.bodySmall)
        }
        Spacer(Modifier.width(12.dp))
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.End) {
            // The rate is shown exactly as stored, with no rounding or formatting.
            Text("${row.taxRate}%", color = brand.ink, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
            Text(l(row.roundingKey), color = brand.muted, style = MaterialTheme.typography.bodySmall)
        }
    }
}
