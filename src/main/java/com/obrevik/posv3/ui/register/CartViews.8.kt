package com.obrevik.posv3.ui.register

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.obrevik.posv3.Words
import com.obrevik.posv3.ui.common.FilledTonalIconButton
import com.obrevik.posv3.ui.localBrand

/** Quantity controls for a cart line; serialized lines only show their quantity as text. */
@Composable
fun QtyCell(model: RegisterModel, row: LineInputs, enabled: Boolean) {
    val line = row.source
    // Serialized lines get no stepper or editable field, only their quantity text; the early
    // return skips all controls.
    if (line.isSerialized) {
        Text(
            line.quantityText,
            style = MaterialTheme.typography.bodyLarge,
            color = localBrand.current.ink
        )
        return
    }
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        // Each callback is remembered per model and row, so recomposition reuses the same lambda
        // while a different row gets a fresh one bound to it. Minus steps by -1 and plus by 1.
        FilledTonalIconButton(
            onClick = remember(model, row) { { model.step(row, -1) } },
            enabled = enabled,
            modifier = Modifier.size(40.dp)
        ) {
            // The description includes the line name, so accessibility services can tell each
            // row's buttons apart.
            Icon(
                Icons.Filled.Remove,
                Words.t("line_less", line.name),
                Modifier.size(20.dp)
            )
        }
        // A typed quantity is saved via saveLine with null on done, and leaving the field goes to
        // leftLineField.
        SmallField(
            row.qty,
            modifier = Modifier.width(60.dp),
            enabled = enabled,
            align = TextAlign.Center,
            label = Words.t("line_qty", line.name),
            onDone = remember(model, row) { { model.saveLine(row, null) } },
            onLeft = remember(model, row) { { model.leftLineField(row) } }
        )
        FilledTonalIconButton(
            onClick = remember(model, row) { { model.step(row, 1) } },
            enabled = enabled,
            modifier = Modifier.size(40.dp)
        ) {
            Icon(
                Icons.Filled.Add,
                Words.t("line_more", line.name),
                Modifier.size(20.dp)
            )
        }
    }
}
