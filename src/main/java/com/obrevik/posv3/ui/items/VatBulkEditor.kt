/*
 * Renders the bulk VAT exemption dialog from a VatBulkState: `e.form` supplies the read-only rows,
 * counts and texts, while the composables write the user's picks straight back into `e.all` and
 * `e.choice`. VatBulkEditor shows the law text, the matched rows through Rows (with Head for the
 * tablet column headings), a skipped count, an optional "all" toggle and, only when `e.offered` is
 * true, two Choice cards. While `e.saving` is true every input and the save button are disabled.
 * Save stays disabled until `e.offered` is true, and pressing it only calls `onMake`; closing only
 * calls `onClose`.
 */
package com.obrevik.posv3.ui.items

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Percent
import androidx.compose.material3.Checkbox
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.obrevik.pos.core.VatExemptBulkRow
import com.obrevik.posv3.ui.localBrand
import com.obrevik.posv3.ui.common.BarTone
import com.obrevik.posv3.ui.common.FormButton
import com.obrevik.posv3.ui.common.FormHost
import com.obrevik.posv3.ui.common.ModuleWords
import com.obrevik.posv3.ui.common.localTablet
import com.obrevik.posv3.ui.common.toneColors

/**
 * Looks up display text by key through ModuleWords; all visible text in this file comes through
 * this function or its overload below.
 */
internal fun l(key: String): String = ModuleWords.l(key)

/**
 * The spread operator passes each argument on separately, so the vararg call matches
 * ModuleWords.l; without it the array would not fit the vararg parameter.
 */
internal fun l(key: String, vararg args: String): String = ModuleWords.l(key, *args)

/**
 * Bulk VAT exemption form: the law, the matched items, an optional "all" toggle and,
 * once offered, the choice to keep or lower the prices.
 */
@Composable
fun VatBulkEditor(
    e: VatBulkState,
    open: Boolean,
    onMake: () -> Unit,
    onClose: () -> Unit,
) {
    // `form` carries the data to display, while `e` carries the mutable selections and flags that
    // the controls below read and write.
    val form = e.form
    val brand = localBrand.current

    // The save button needs both `!e.saving` and `e.offered`, so the exemption cannot be made
    // before the keep-or-lower question appears or while a save is running.
    FormHost(
        open = open,
        title = l("rpos_vat_exempt_bulk_title"),
        onClose = onClose,
        errors = e.errors,
        tag = "VatBulkForm",
        save = FormButton(
            label = l("rpos_vat_exempt_cta"),
            icon = Icons.Filled.Percent,
            enabled = !e.saving && e.offered,
            tag = "VatBulkMake",
            onClick = onMake,
        ),
        closeLabel = l("rpos_vat_exempt_cancel"),
    ) {
        // The law, on a warning surface.
        val colors = toneColors(BarTone.Warning)
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .testTag("VatBulkLaw"),
            shape = MaterialTheme.shapes.medium,
            color = colors.container,
            contentColor = colors.content,
        ) {
            Text(
                text = l("rpos_vat_vatex_confirm_body"),
                style = MaterialTheme.typography.bodySmall,
            )
        }

        // An empty row list shows a muted "none" message instead of the table. Otherwise the intro
        // receives the row count as text, for example 3 rows pass "3".
        if (form.rows.isEmpty()) {
            Text(
                text = l("rpos_vat_exempt_bulk_none"),
                modifier = Modifier.testTag("VatBulkNone"),
                color = brand.muted,
                style = MaterialTheme.typography.bodyMedium,
            )
        } else {
            Text(
                text = l("rpos_vat_exempt_bulk_intro", "${form.rows.size}"),
                color = brand.ink,
                style = MaterialTheme.typography.bodyMedium,
            )

            Rows(form.rows)
        }

        // Items left out of the list are counted.
        if (form.skipped > 0L) {
            // The skipped count is a Long; zero hides this line, and any positive count such as 4
            // is passed as "4".
            Text(
                text = l("rpos_vat_exempt_bulk_skipped", "${form.skipped}"),
                color = brand.muted,
                style = MaterialTheme.typography.bodySmall,
            )
        }

        // The toggle appears only when more items match than are listed, for example allCount 12
        // with 10 rows shown. When every match is already listed it is hidden, and `e.all` keeps
        // whatever value it already had.
        if (form.allCount > form.rows.size) {
            // The whole row, at least 48 dp tall, is the click target and writes the new value
            // into `e.all`. It is disabled while saving.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 48.dp)
                    .toggleable(
                        value = e.all,
                        enabled = !e.saving,
                        role = Role.Checkbox,
                        onValueChange = { e.all = it },
                    )
                    .testTag("VatBulkAll"),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // With a null `onCheckedChange`, the checkbox only draws the state, so each click
                // is handled once, by the row's toggleable.
                Checkbox(checked = e.all, onCheckedChange = null)
                Text(
                    text = l("rpos_vat_exempt_bulk_all", "${form.allCount}"),
                    modifier = Modifier.padding(start = 12.dp),
                    color = brand.ink,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }

        // The keep-or-lower question and its footer appear only after `e.offered` becomes true,
        // which is also when the save button can first be enabled.
        if (e.offered) {
            // The second question: keep or lower the prices.
            Text(
                text = l("rpos_vat_exempt_ask_title"),
                color = brand.ink,
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.SemiBold,
            )

            // Both cards share the same state. Clicking one stores its string, "keep" or "lower",
            // in `e.choice`. If `choice` holds any other value, neither card shows as selected.
            Choice(
                state = e,
                value = "keep",
                label = l("rpos_vat_exempt_bulk_keep"),
                supporting = l("rpos_vat_exempt_bulk_keep_note", form.insideTotalText),
                tag = "VatBulkKeep",
            )
            Choice(
                state = e,
                value = "lower",
                label = l("rpos_vat_exempt_bulk_lower_all"),
                supporting = l("rpos_vat_exempt_bulk_lower_note", form.insideTotalText),
                tag = "VatBulkLower",
            )

            // With `destinationTax`, the footer names `form.category`; otherwise it uses the
            // general taxes line. In both cases the hint is appended after a single space.
            Text(
                text = (if (form.destinationTax) {
                    l("rpos_vat_exempt_does_category", form.category)
                } else {
                    l("rpos_vat_exempt_does_taxes")
                }) + " " + l("rpos_vat_exempt_hint"),
                color = brand.muted,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

/** The matched items: a table on tablets, stacked cards on phones. */
@Composable
private fun Rows(list: List<VatExemptBulkRow>) {
    val brand = localBrand.current
    // The tablet flag picks between an aligned table with a header row and stacked cards without
    // one.
    val tablet = localTablet.current

    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = MaterialTheme.shapes.medium,
        color = MaterialTheme.colorScheme.surfaceContainerHigh,
    ) {
        Column {
            if (tablet) {
                // The header uses the same weights (1 and 1.4) and the same fixed 84 dp widths as
                // the data rows, so headings line up with their columns. Changing one set means
                // changing the other.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 12.dp, vertical = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    Head(l("rpos_vat_exempt_bulk_item"), Modifier.weight(1f))
                    Head(l("rpos_vat_exempt_matched"), Modifier.weight(1.4f))
                    Head(l("rpos_vat_exempt_bulk_price"), Modifier.width(84.dp), end = true)
                    Head(l("rpos_vat_exempt_bulk_lower"), Modifier.width(84.dp), end = true)
                }
            }

            // On tablets every row, the first included, gets a divider that separates it from the
            // header. On phones the first card gets none, so dividers only fall between cards.
            list.forEachIndexed { i, r ->
                if (i > 0 || tablet) HorizontalDivider(color = brand.line)
                // The entry line joins `generic` and `strength` with a middle dot. The reference
                // joins `section` and `no` with a period, for example section 2 and no 5 give
                // "2.5".
                val entryLine = "${r.entry.generic} · ${r.entry.strength}"
                val entryRef = l(
                    "rpos_vat_exempt_entry_no",
                    "${r.entry.section}.${r.entry.no}",
                )

                if (tablet) {
                    // Each row is tagged with its `itemId` in both layouts, so a test can find a
                    // given item whichever layout is shown.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 12.dp, vertical = 8.dp)
                            .testTag("VatBulkRow${r.itemId}"),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        Text(
                            text = r.name,
                            modifier = Modifier.weight(1f),
                            color = brand.ink,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                        Column(Modifier.weight(1.4f)) {
                            Text(entryLine, color = brand.ink, style = MaterialTheme.typography.bodyMedium)
                            Text(entryRef, color = brand.muted, style = MaterialTheme.typography.bodySmall)
                        }
                        // Price and lowered price sit in fixed 84 dp columns aligned to the end,
                        // so the amounts line up across rows.
                        Text(
                            text = r.priceText,
                            modifier = Modifier.width(84.dp),
                            color = brand.ink,
                            style = MaterialTheme.typography.bodyMedium,
                            textAlign = TextAlign.End,
                        )
                        Text(
                            text = r.lowerText,
                            modifier = Modifier.width(84.dp),
                            color = brand.ink,
                            style = MaterialTheme.typography.bodyMedium,
                            textAlign = TextAlign.End,
                        )
                    }
                } else {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 14.dp, vertical = 10.dp)
                            .testTag("VatBulkRow${r.itemId}"),
                        verticalArrangement = Arrangement.spacedBy(2.dp),
                    ) {
                        Text(
                            text = r.name,
                            color = brand.ink,
                            style = MaterialTheme.typography.titleSmall,
                            fontWeight = FontWeight.SemiBold,
                        )
                        // Phones show entry line and reference in one muted line, with the
                        // reference in parentheses.
                        Text(
                            text = "$entryLine ($entryRef)",
                            color = brand.muted,
                            style = MaterialTheme.typography.bodySmall,
                        )
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(top = 2.dp),
                            verticalAlignment = Alignment.Top,
                        ) {
                            // The price takes the remaining width with weight 1, which pushes the
                            // lowered price to the end of the row at its natural width.
                            Text(
                                text = l("rpos_vat_exempt_bulk_price") + " " + r.priceText,
                                modifier = Modifier.weight(1f),
                                color = brand.ink,
                                style = MaterialTheme.typography.bodyMedium,
                            )
                            Text(
                                text = l("rpos_vat_exempt_bulk_lower") + " " + r.lowerText,
                                color = brand.ink,
                                style = MaterialTheme.typography.bodyMedium,
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Column heading for the tablet table. `end = true` right-aligns the heading so it sits over the
 * end-aligned price columns.
 */
@Composable
private fun Head(text: String, modifier: Modifier, end: Boolean = false) {
    Text(
        text = text,
        modifier = modifier,
        color = localBrand.current.soft,
        style = MaterialTheme.typography.labelLarge,
        fontWeight = FontWeight.SemiBold,
        textAlign = if (end) TextAlign.End else TextAlign.Start,
    )
}

@Composable
private fun Choice(
    state: VatBulkState,
    value: String,
    label: String,
    supporting: String,
    tag: String,
) {
    // A card counts as selected only by exact string equality between `state.choice` and this
    // card's value.
    val selected = state.choice == value

    // The selectable surface with the RadioButton role makes the whole card one click target and
    // stores `value` in `state.choice`. It is disabled while saving.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .selectable(
                selected = selected,
                enabled = !state.saving,
                role = Role.RadioButton,
                onClick = { state.choice = value },
            )
            .testTag(tag),
        shape = MaterialTheme.shapes.medium,
        color = if (selected) {
            // A selected card uses `secondaryContainer` with its matching content color, so
            // selected text keeps the scheme's contrast pairing.
            MaterialTheme.colorScheme.secondaryContainer
        } else {
            MaterialTheme.colorScheme.surfaceContainerHigh
        },
        contentColor = if (selected) {
            MaterialTheme.colorScheme.onSecondaryContainer
        } else {
            MaterialTheme.colorScheme.onSurface
        },
    ) {
        Row(
            modifier = Modifier.padding(start = 4.dp, top = 8.dp, end = 12.dp, bottom = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // With a null `onClick`, the radio button only draws the state, leaving the click to
            // the surrounding selectable.
            RadioButton(
                selected = selected,
                onClick = null,
                modifier = Modifier.padding(horizontal = 8.dp),
            )
            // Weight 1 lets label and supporting text fill the width left after the radio button
            // and wrap within it.
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text(label, style = MaterialTheme.typography.bodyLarge, fontWeight = FontWeight.SemiBold)
                Text(supporting, style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}
