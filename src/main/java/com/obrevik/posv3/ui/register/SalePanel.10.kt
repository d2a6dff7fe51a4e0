package com.obrevik.posv3.ui.register

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.obrevik.pos.core.SaleMode
import com.obrevik.posv3.Words
import com.obrevik.posv3.ui.localBrand

/**
 * Shows the comment field, mode-specific fields and checkboxes for the current sale, or nothing
 * when there is no view.
 */
@Composable
fun ExtrasSection(model: RegisterModel, enabled: Boolean) {
    val view = model.view ?: return
    val rules = model.rules
    // Extras only show once the sale has lines and, in POS mode, is fully paid.
    if (view.lines.isEmpty() || !view.totals.paymentsCoverTotal && view.posMode) return
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        OutlinedTextField(
            value = model.comment.value,
            onValueChange = model::commentTyped,
            modifier = Modifier
                .fillMaxWidth()
                .onFocusChanged { model.setCommentFocused(it.isFocused) },
            enabled = enabled,
            label = { Text(Words.t("comment")) },
            minLines = 2,
        )
        // The invoice number field needs both invoice mode and the invoice rule; either alone
        // hides it.
        if (view.mode == SaleMode.INVOICE && rules.invoiceEnabled) {
            OutlinedTextField(
                value = model.invoiceNumber.value,
                onValueChange = model::invoiceTyped,
                modifier = Modifier
                    .fillMaxWidth()
                    .onFocusChanged { model.setInvoiceFocused(it.isFocused) },
                enabled = enabled,
                label = { Text(Words.t("invoice_number")) },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Ascii),
                singleLine = true,
            )
        }
        if (view.mode == SaleMode.WORK_ORDER) {
            CheckRow(Words.t("with_prices"), view.priceWorkOrders, enabled, model::setPriceWorkOrders)
        }
        // Printing after sale shows in every mode, and its state comes from the rules rather than
        // the sale view.
        CheckRow(Words.t("print_after_sale"), rules.printAfterSale, enabled, model::setPrintAfterSale)
    }
}

@Composable
private fun CheckRow(words: String, checked: Boolean, enabled: Boolean, onChange: (Boolean) -> Unit) {
    Row(
        modifier = Modifier.heightIn(min = 48.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Only the checkbox toggles; tapping the label text does nothing.
        Checkbox(checked = checked, onCheckedChange = onChange, enabled = enabled)
        Text(words, color = localBrand.current.ink, style = MaterialTheme.typography.bodyMedium)
    }
}
