/*
 * Renders one register ticket line as a card with three rows: name, stock chip and discounted
 * total; price and stock text with a variant chip and an edit button; a quantity stepper and an
 * inline price field. An error line and an animated note area follow the rows. Every change leaves
 * through the inputs' onInput callback as an OrderInput. Quantities of zero or less are handed to
 * OrderActionSheet instead of being sent to onInput directly. The note area's open flag is local
 * state keyed to the line number, and it is forced open while the inputs report pending changes.
 */
package com.obrevik.posv3.ui.register

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.obrevik.posv3.Words
import com.obrevik.posv3.ui.LocalBrand

import java.math.BigDecimal

@Composable
private fun TicketCard(model: RegisterModel, inputs: LineInputs, enabled: Boolean, modifier: Modifier) {
    val brand = LocalBrand.current
    val scheme = MaterialTheme.colorScheme
    val source = inputs.source
    val words = LineWords.of(source, model.rules)
    // Note panel stays open while the user toggled it or the line has pending changes
    var noteOpen by remember(source.line) { mutableStateOf(false) }
    // A pending change overrides the local flag, so setting noteOpen to false through PriceField
    // or LineDetails has no visible effect while changes are pending.
    val noteExpanded = noteOpen || inputs.changed
    // Empty parts are dropped before joining, so price "12.00" with empty stock gives "12.00" with
    // no dangling separator, and two empty parts give an empty string.
    val meta = listOf(source.priceText, words.stock).filter { it.isNotEmpty() }.joinToString(" · ")
    // The line number is part of the test tag, which keeps tags distinct per line. The spoken
    // description is built from name, quantity and discounted total. The nested with blocks bring
    // rules and onInput from the model and inputs into scope.
    Surface(modifier.fillMaxWidth().testTag("TicketLine${source.line}").semantics { contentDescription = Words.t("line_speech", source.name, source.quantityText, source.discountedTotalText) }, shape = MaterialTheme.shapes.medium, color = scheme.surfaceContainerHigh) { with(model) { with(inputs) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Row 1: product name + stock badge (left) · Line total (right)
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(source.name, style = MaterialTheme.typography.titleMedium, maxLines = 2, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f))
                if (words.stock.isNotEmpty()) BrandChip(text = words.stock, container = scheme.primaryContainer, content = scheme.onPrimaryContainer, modifier = Modifier.padding(start = 8.dp))
                Text(source.discountedTotalText, style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(start = 8.dp))
            }
            // Row 2: price · stock meta + variant pill (left) · Edit pencil (right)
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(meta, style = MaterialTheme.typography.bodySmall, color = scheme.onSurfaceVariant, modifier = Modifier.weight(1f))
                if (words.variant.isNotEmpty()) BrandChip(text = words.variant, container = scheme.surfaceVariant, content = scheme.onSurfaceVariant, modifier = Modifier.padding(start = 6.dp))
                // The sheet receives the same words, rules and callback as the card, so edits made
                // there go out through the same onInput path.
                IconButton(onClick = { LineActionSheet(source, true, words, enabled, rules, onInput).show() }, enabled = enabled, modifier = Modifier.testTag("EditLine${source.line}")) { Icon(Icons.Default.Edit, Words.t("edit_line_description"), tint = scheme.onSurfaceVariant, modifier = Modifier.size(18.dp)) }
            }
            // Row 3: [− 1 +] qty stepper (left) · inline price field (right)
            Row(verticalAlignment = Alignment.CenterVertically) {
                // hasMinus is true only above one, so quantity 2 gives true while 1 or 0.5 gives
                // false.
                QuantityStepper(
                    quantityText = source.quantityText, hasMinus = source.qty > BigDecimal.ONE,
                    onIntent = { intent ->
                        val input = when (intent) {
                            // Quantity "0" has signum 0, so Remove always goes to OrderActionSheet
                            // rather than straight to onInput.
                            QtyAction.Remove -> OrderInput(line = source.line, quantity = Amount("0"), reasonText = "customer_change")
                            // Fractional quantities can go negative here, for example 0.5 becomes
                            // -0.5 and goes to the sheet, while 3 becomes 2 and is sent directly.
                            QtyAction.Decrease -> OrderInput(line = source.line, quantity = Amount((source.qty - BigDecimal.ONE).exact()), reasonText = "qty_adjust")
                            QtyAction.Increase -> OrderInput(line = source.line, quantity = Amount((source.qty + BigDecimal.ONE).exact()), reasonText = "qty_adjust")
                        }
                        if (input.quantity.decimal.signum() <= 0) OrderActionSheet(input, source.name, onInput) else onInput(input)
                    },
                    enabled = enabled, modifier = Modifier.testTag("TicketQtyOpen${source.line}"))
                // The weighted spacer takes the free width, pushing the price field to the right
                // edge.
                Spacer(Modifier.weight(1f))
                // The trailing lambda lets the price field open or close the note area by writing
                // noteOpen.
                PriceField(source, words, noteExpanded, enabled, onInput) { noteOpen = it }
            }
            // Error slot
            words.error?.let { msg -> Text(msg, style = MaterialTheme.typography.bodySmall, color = scheme.error) }
            // LineDetails and LineReason are composed only while expanded, and LineDetails can
            // also write noteOpen through its trailing lambda.
            AnimatedVisibility(noteExpanded) { LineDetails(source, words, noteExpanded, enabled, onInput) { noteOpen = it }; LineReason(source, rules, enabled, onInput) }
        }
    } } }
}
