package com.obrevik.posv3.ui.register

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.obrevik.posv3.Words
import com.obrevik.posv3.ui.LocalBrand
import com.obrevik.posv3.ui.common.IconButton

@Composable
fun DeleteButton(model: RegisterModel, row: LineInputs, enabled: Boolean) {
    // A 48dp size matches the Material minimum touch target.
    IconButton(
        onClick = { model.deleteLine(row) },
        modifier = Modifier.size(48.dp),
        enabled = enabled,
    ) {
        // Putting the row name in the description lets screen readers tell the delete buttons of
        // different lines apart. The tint switches to muted when disabled.
        Icon(
            Icons.Outlined.Delete,
            contentDescription = Words.t("line_delete", row.source.name),
            tint = if (enabled) MaterialTheme.colorScheme.error else LocalBrand.current.muted,
        )
    }
}


/**
 * The price is editable only when the register rules allow price changes.
 */
@Composable
fun PriceCell(
    model: RegisterModel,
    row: LineInputs,
    enabled: Boolean,
    modifier: Modifier = Modifier.fillMaxWidth(),
) {
    if (model.rules.canChangePrice) {
        // Both a keyboard Next action and losing focus reach the model, so either way of leaving
        // the field is handled.
        SmallField(
            value = row.price,
            modifier = modifier,
            enabled = enabled,
            label = Words.t("line_price", row.source.name),
            onImeNext = { model.saveLine(row, null) },
            onFocusLost = { model.leftLineField(row) },
        )
    } else {
        // Price is read-only when the rules forbid changing it
        Text(
            row.source.priceText,
            color = LocalBrand.current.ink,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyLarge,
        )
    }
}
