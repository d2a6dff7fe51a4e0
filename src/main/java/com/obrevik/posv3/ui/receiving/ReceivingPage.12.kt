package com.obrevik.posv3.ui.receiving

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.obrevik.pos.core.ReceivingMode
import com.obrevik.pos.core.ReceivingScreen
import com.obrevik.posv3.Words

/**
 * Side panel for a receiving. All field values live in model and every edit is written straight
 * back to it. enabled gates every input and both buttons.
 */
@Composable
private fun sidePanelContent(
    model: ReceivingModel,
    enabled: Boolean,
    hidePrint: Boolean,
    screen: ReceivingScreen,
    paymentEnabled: Boolean,
    colorScheme: ColorScheme,
    onCancel: () -> Unit,
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        OutlinedTextField(
            value = model.comment,
            onValueChange = { model.comment = it },
            modifier = Modifier
                .fillMaxWidth()
                .onFocusChanged { model.commentFocused = it.isFocused }
                .testTag("recv-comment"),
            enabled = enabled,
            label = { Text(Words.line("receivings_comment")) },
            maxLines = 4,
            minLines = 2,
        )
        // hidePrint hides the print toggle, reference, payment and tendered fields together.
        // Comment, cancel and finish always stay visible.
        if (!hidePrint) {
            // clip comes before toggleable so the press ripple stays inside the rounded shape. The
            // whole row is the touch target.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(MaterialTheme.shapes.small)
                    .toggleable(
                        value = model.print,
                        role = Role.Checkbox,
                        enabled = enabled,
                        onValueChange = { model.print = it },
                    )
                    .testTag("recv-print"),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // onCheckedChange is null because the row's toggleable already handles clicks and
                // checkbox semantics. A handler here would add a second, smaller click target.
                Checkbox(checked = model.print, onCheckedChange = null, enabled = enabled)
                Spacer(Modifier.width(4.dp))
                Text(
                    text = Words.line("receivings_print_after_sale"),
                    style = MaterialTheme.typography.bodyLarge,
                    color = colorScheme.onSurface,
                )
            }
            // The reference field is shown only in RECEIVE mode.
            if (screen.mode == ReceivingMode.RECEIVE) {
                OutlinedTextField(
                    value = model.reference,
                    onValueChange = { model.reference = it },
                    modifier = Modifier
                        .fillMaxWidth()
                        .onFocusChanged { model.referenceFocused = it.isFocused }
                        .testTag("recv-reference"),
                    enabled = enabled,
                    label = { Text(Words.line("receivings_reference")) },
                    singleLine = true,
                )
            }
            // Payment uses its own paymentEnabled flag, so it can be locked while other inputs
            // stay editable. compact follows enabled instead.
            Choice(
                label = Words.line("sales_payment"),
                options = screen.paymentOptions.map { it.paymentType to Words.label(it.labelKey, it.paymentType) },
                selected = model.payment,
                onSelect = { model.payment = it },
                enabled = paymentEnabled,
                modifier = Modifier.fillMaxWidth(),
                compact = enabled,
                tag = "recv-payment",
            )
            // The amount is kept as typed text. The Decimal keyboard is only a hint, so the value
            // may not parse as a number.
            OutlinedTextField(
                value = model.tendered,
                onValueChange = { model.tendered = it },
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag("recv-tendered"),
                enabled = enabled,
                textStyle = MaterialTheme.typography.bodyLarge.copy(textAlign = TextAlign.End),
                label = { Text(Words.line("sales_amount_tendered")) },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                singleLine = true,
            )
        }
        // Each button has weight 1f, so the two split the row width equally.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            DangerButton(
                icon = Icons.Filled.Close,
                label = Words.line("receivings_cancel_receiving"),
                onClick = onCancel,
                modifier = Modifier.weight(1f).height(48.dp).testTag("recv-cancel"),
                enabled = enabled,
            )
            SuccessButton(
                icon = Icons.Filled.Check,
                label = Words.line("receivings_complete_receiving"),
                onClick = { model.finish() },
                modifier = Modifier.weight(1f).height(48.dp).testTag("recv-finish"),
                enabled = enabled,
            )
        }
    }
}
