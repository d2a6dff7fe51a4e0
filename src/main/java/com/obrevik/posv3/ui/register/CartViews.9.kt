package com.obrevik.posv3.ui.register

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.obrevik.pos.core.DiscountKind
import com.obrevik.posv3.Words
import com.obrevik.posv3.ui.LocalBrand

/** Per-line discount field with a percent / fixed toggle. */
@Composable
fun DiscountCell(model: RegisterModel, row: LineInputs, enabled: Boolean) {
    val p = row.source
    val info = model.info
    // Any kind other than FIXED is shown and handled as percent.
    val fixed = p.discountKind == DiscountKind.FIXED
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        SmallField(row.discount, Modifier.weight(1f), enabled, label = Words.t("line_discount", p.name), onDone = { model.saveLine(row, null) }, onLeave = { model.leftLineField(row) })
        // The toggle announces which discount kind is active.
        val discountLabel = Words.t(if (fixed) "line_kind_fixed" else "line_kind_percent", p.name, info.currencySymbol)
        // The fixed width keeps the toggle compact, so the weighted discount field takes the rest
        // of the row.
        SingleChoiceSegmentedButtonRow(Modifier.width(88.dp).semantics { contentDescription = discountLabel }) {
            // flipDiscount toggles the kind, so each segment calls it only when its kind is not
            // already active; an unguarded call would switch away from the segment just tapped.
            SegmentedButton(selected = !fixed, onClick = { if (fixed) model.flipDiscount(row) }, enabled = enabled, shape = SegmentedButtonDefaults.itemShape(0, 2), contentPadding = PaddingValues(0.dp), icon = {}, label = { Text("%") })
            SegmentedButton(selected = fixed, onClick = { if (!fixed) model.flipDiscount(row) }, enabled = enabled, shape = SegmentedButtonDefaults.itemShape(1, 2), contentPadding = PaddingValues(0.dp), icon = {}, label = { Text(info.currencySymbol, fontWeight = FontWeight.Bold) })
        }
    }
}

/**
 * Shows the line total, as an editable field for item type 2 and as read-only text otherwise; big
 * switches the text to the larger title style.
 */
@Composable
fun TotalCell(model: RegisterModel, row: LineInputs, enabled: Boolean, big: Boolean = false) {
    val p = row.source
    if (p.itemType == 2L) {
        // Item type 2 takes an editable line total.
        SmallField(
            row.total,
            Modifier.fillMaxWidth(),
            enabled,
            label = Words.t("line_total", p.name),
            onDone = { model.saveLine(row, null) },
            onLeave = { model.leftLineField(row) },
        )
    } else {
        // The read-only total is end-aligned.
        Text(
            p.discountedTotalText, textAlign = TextAlign.End,
            color = LocalBrand.current.ink,
            style = if (big) MaterialTheme.typography.titleLarge else MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.SemiBold
        )
    }
}
