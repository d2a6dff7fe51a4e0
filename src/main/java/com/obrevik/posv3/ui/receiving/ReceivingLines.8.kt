package com.obrevik.posv3.ui.receiving

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.obrevik.pos.core.ReceivingMode
import com.obrevik.pos.core.ReceivingScreen
import com.obrevik.pos.core.ReceivingScreenLine
import com.obrevik.posv3.Words
import com.obrevik.posv3.ui.common.Button
import com.obrevik.posv3.ui.common.FilterChip
import com.obrevik.posv3.ui.common.TextButton

/** The line editor form: app bar with cancel and save, then a scrollable body with the
 *  item header, quantity stepper, pack chips, prices, serial and expiry, total and delete. */
@Composable
private fun LineFormContent(
    screen: ReceivingScreen,
    line: ReceivingScreenLine,
    model: ReceivingModel,
    onCancel: () -> Unit,
    fields: LineFields,
    scheme: ColorScheme,
    qtyState: MutableState<String>,
    packState: MutableState<String>,
    costState: MutableState<String>,
    srpState: MutableState<String>,
    serialState: MutableState<String>,
    expiryState: MutableState<String>,
    pickerShownState: MutableState<Boolean>,
) {
    // These delegate to state objects owned by the caller, so every edit below writes straight
    // into the caller's state and survives recomposition of this form.
    var qty by qtyState
    var pack by packState
    var cost by costState
    var srp by srpState
    var serial by serialState
    var expiry by expiryState
    var pickerShown by pickerShownState

    // Merges the edited strings into a copy of `fields`, keeping its other values, then closes
    // through `onCancel`. Cost, SRP, serial and expiry are always passed, even when their inputs
    // are hidden. In that case they carry whatever the caller's states hold.
    fun save() {
        // No parsing or validation happens here; `qty`, `cost` and `srp` reach `updateLine` as raw
        // text.
        model.updateLine(line, fields.copy(qty = qty, pack = pack, cost = cost, srp = srp, serial = serial, expiry = expiry))
        onCancel()
    }

    Column(
        Modifier.fillMaxSize().systemBarsPadding().imePadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // App bar.
        Row(
            Modifier.fillMaxWidth().height(64.dp).padding(horizontal = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            TextButton(onCancel, Modifier.testTag("recv-line-cancel")) {
                Text(Words.line("sales_cancel"))
            }
            Button(
                onClick = ::save,
                modifier = Modifier.testTag("recv-line-save"),
            ) { Text(Words.line("common_save")) }
        }

        // `weight(1f)` gives this column the height left under the 64dp app bar, so only the body
        // scrolls. The outer `imePadding` keeps it above the keyboard.
        Column(
            Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(start = 24.dp, end = 24.dp, bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // Title pair.
            Column {
                Text(
                    line.name,
                    style = MaterialTheme.typography.headlineSmall,
                    color = scheme.onSurface,
                )
                Text(
                    Words.line("sales_item_number") + " " + line.number + "  ·  " + stockOf(line),
                    style = MaterialTheme.typography.bodyMedium,
                    color = scheme.onSurfaceVariant,
                )
            }

            // Quantity stepper.
            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                Stepper(Icons.Filled.Remove, Words.line("rpos_receivings_qty_less"), true, "recv-editor-less", 48.dp) { qty = stepped(qty, -1) }
                Spacer(Modifier.width(12.dp))
                // Typed input is not filtered, so `qty` can hold any text until save. In RETURN
                // mode the full text keyboard is requested; otherwise it is the decimal keyboard.
                OutlinedTextField(
                    value = qty,
                    onValueChange = { qty = it },
                    singleLine = true,
                    label = { Text(Words.line("sales_quantity")) },
                    textStyle = MaterialTheme.typography.bodyLarge.copy(textAlign = androidx.compose.ui.text.style.TextAlign.Center),
                    keyboardOptions = KeyboardOptions(
                        keyboardType = if (screen.mode == ReceivingMode.RETURN) KeyboardType.Text
                        else KeyboardType.Decimal,
                        imeAction = ImeAction.Next,
                    ),
                    modifier = Modifier.weight(1f).testTag("recv-editor-qty"),
                )
                Spacer(Modifier.width(12.dp))
                Stepper(Icons.Filled.Add, Words.line("rpos_receivings_qty_more"), true, "recv-editor-more", 48.dp) { qty = stepped(qty, 1) }
            }

            // Pack chips.
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(Words.line("receivings_ship_pack"), style = MaterialTheme.typography.labelLarge, color = scheme.onSurfaceVariant)
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    line.packs.forEach { choice ->
                        val selected = choice.value == pack
                        FilterChip(
                            selected = selected,
                            onClick = { pack = choice.value },
                            label = { Text(choice.label) },
                            leadingIcon = if (selected) { { Icon(Icons.Filled.Check, contentDescription = null) } } else null,
                        )
                    }
                }
            }

            // Cost / SRP — `canChangePrice`-gated, or read-only Facts.
            if (screen.showPrices) {
                // With prices hidden, nothing is drawn and the cost and SRP states keep their
                // values. Without change rights, the line's own formatted texts are shown, not the
                // edit states.
                if (screen.canChangePrice) {
                    Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                        OutlinedTextField(
                            value = cost,
                            onValueChange = { cost = it },
                            singleLine = true,
                            label = { Text(Words.line("receivings_cost")) },
                            textStyle = MaterialTheme.typography.bodyLarge.copy(textAlign = androidx.compose.ui.text.style.TextAlign.End),
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal, imeAction = ImeAction.Next),
                            modifier = Modifier.weight(1f).testTag("recv-editor-cost"),
                        )
                        OutlinedTextField(
                            value = srp,
                            onValueChange = { srp = it },
                            singleLine = true,
                            label = { Text(Words.line("receivings_srp")) },
                            textStyle = MaterialTheme.typography.bodyLarge.copy(textAlign = androidx.compose.ui.text.style.TextAlign.End),
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal, imeAction = ImeAction.Next),
                            modifier = Modifier.weight(1f).testTag("recv-editor-srp"),
                        )
                    }
                } else {
                    Fact(Words.line("receivings_cost"), line.costText)
                    Fact(Words.line("receivings_srp"), line.srpText)
                }
            }
            // An empty description shows the placeholder text; only the empty string triggers it.
            Fact(
                Words.line("sales_description_abbrv"),
                line.description.ifEmpty { Words.line("sales_no_description") },
            )

            // Serial + expiry — serialized rows only.
            if (line.isSerialized) {
                OutlinedTextField(
                    value = serial,
                    onValueChange = { serial = it.take(30) },
                    label = { Text(Words.line("common_serial")) },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                // A read-only field overlaid by a click surface, so the whole box opens the picker.
                Box(contentAlignment = Alignment.TopStart) {
                    // Read-only and ignoring `onValueChange`: `expiry` changes only through the
                    // picker callback below.
                    OutlinedTextField(
                        value = expiry,
                        onValueChange = { },
                        readOnly = true,
                        singleLine = true,
                        label = { Text(Words.line("receivings_expiry")) },
                        trailingIcon = { Icon(Icons.Filled.DateRange, contentDescription = null) },
                        modifier = Modifier.fillMaxWidth(),
                    )
                    // `matchParentSize` sizes the overlay to the field without enlarging the box.
                    // The top inset leaves the 8dp strip above the outline unclickable.
                    // `extraSmall` is the Material 3 outlined field's default shape, so the ripple
                    // follows its corners.
                    Box(
                        Modifier.matchParentSize().padding(top = 8.dp)
                            .clip(MaterialTheme.shapes.extraSmall)
                            .clickable { pickerShown = true },
                    )
                }
                // The picker shows while `pickerShown` is true. Its first callback clears the
                // flag, and its second writes the chosen value into `expiry`.
                if (pickerShown) {
                    ExpiryPicker(
                        expiry,
                        screen.today,
                        { pickerShown = false },
                        { expiry = it },
                    )
                }
            } else {
                Text(
                    Words.line("receivings_no_serial"),
                    style = MaterialTheme.typography.bodyMedium,
                    fontStyle = androidx.compose.ui.text.font.FontStyle.Italic,
                    color = scheme.onSurfaceVariant,
                )
            }

            HorizontalDivider(color = scheme.outlineVariant)

            // Total.
            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                Text(
                    Words.line("receivings_total"),
                    style = MaterialTheme.typography.titleMedium,
                    color = scheme.onSurface,
                    modifier = Modifier.weight(1f),
                )
                // This reads the line as passed in, so it does not reflect unsaved edits to
                // quantity or prices.
                Text(
                    line.totalText,
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.SemiBold,
                    color = scheme.onSurface,
                )
            }

            // Deletes immediately, with no confirmation in this form, then closes the editor.
            // Unsaved field edits are discarded.
            DangerTextButton(
                Icons.Outlined.Delete,
                Words.line("common_delete"),
                { model.deleteLine(line); onCancel() },
                Modifier.align(Alignment.Start).testTag("recv-editor-delete"),
            )
        }
    }
}
