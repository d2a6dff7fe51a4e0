/*
 * Renders a bulk edit form inside FormHost in which step 0 shows the name, category, supplier,
 * description and serialization fields, and every other step shows prices, reorder level, two tax
 * rows and an optional cover section. All edited values are read from and written back to the
 * shared BulkEditorState, so this composable only wires each field to a state property. Inline
 * errors come from state.fieldErrors under server-style keys, which do not always match the
 * property name: supplier errors, for example, arrive under "supplier_id". Saving is handed to
 * onSave.
 */
package com.obrevik.posv3.ui.items

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Save
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.obrevik.posv3.Words
import com.obrevik.posv3.ui.common.FormAmount
import com.obrevik.posv3.ui.common.FormButton
import com.obrevik.posv3.ui.common.FormChoice
import com.obrevik.posv3.ui.common.FormHeading
import com.obrevik.posv3.ui.common.FormHost
import com.obrevik.posv3.ui.common.FormPair
import com.obrevik.posv3.ui.common.FormRadios
import com.obrevik.posv3.ui.common.FormRow
import com.obrevik.posv3.ui.common.FormSuggest
import com.obrevik.posv3.ui.common.FormTicks
import com.obrevik.posv3.ui.common.FormText
import com.obrevik.posv3.ui.common.ModuleWords
import com.obrevik.posv3.ui.common.Option

/**
 * This is shorthand for ModuleWords lookups used throughout this screen.
 */
// BulkEditor — edit the common attributes of every ticked variant at once.
@Composable
fun BulkEditor(
    state: BulkEditorState,
    open: Boolean,
    onSave: () -> Unit,
    onClose: () -> Unit,
) {
    // form supplies the ticked item ids, option lists, currency symbol and the coverReady flag,
    // while every edited value lives on state itself.
    val form = state.form

    // The subtitle passes the number of ticked ids to Words.t, so three ticked items give 3 to the
    // "items_ticked" phrase. The save button is enabled by !state.saving, so it cannot be pressed
    // again until saving clears.
    FormHost(
        open = open,
        title = l("items_edit_multiple_items"),
        onClose = onClose,
        subtitle = "${Words.t("items_ticked", form.itemIds.size)} ${l("items_edit_fields_you_want_to_update")}",
        steps = state.steps,
        errors = state.errors,
        save = FormButton(l("common_submit"), Icons.Filled.Save, !state.saving, "BulkSave", onSave),
        tag = "BulkForm",
    ) { step ->
        if (step == 0) {
            // A missing "name" key in fieldErrors gives null, and the field then gets no error
            // text.
            FormText(
                l("items_name"), state.name, { state.name = it },
                errorText = state.fieldErrors["name"], testTag = "BulkNameBox"
            )
            // Suggestions come from form.categories, and errors are reported under "category".
            FormSuggest(
                l("items_category"), state.category, { state.category = it },
                form.categories, errorText = state.fieldErrors["category"], testTag = "BulkCategoryBox"
            )
            // The blank option comes first, followed by the form's suppliers.
            FormChoice(
                l("items_supplier"),
                listOf(Option("", l("items_none"))) +
                    form.suppliers.map { Option(it.value, it.name) },
                state.supplier, { state.supplier = it },
                errorText = state.fieldErrors["supplier_id"], testTag = "BulkSupplierBox"
            )
            FormText(
                l("items_description"), state.description, { state.description = it },
                errorText = state.fieldErrors["description"], lines = 3, testTag = "BulkDescriptionBox"
            )
            // Blank = "do nothing"; "1" / "0" switch every ticked item to serialized / unserialized.
            FormChoice(
                l("items_is_serialized"),
                listOf(
                    Option("", l("items_do_nothing")),
                    Option("1", l("items_change_all_to_serialized")),
                    Option("0", l("items_change_all_to_unserialized")),
                ),
                state.serial, { state.serial = it }, testTag = "BulkSerialBox"
            )
        } else {
            // FormPair hands each slot a Modifier m, which must be passed on to its FormAmount so
            // that FormPair decides how the two fields are sized. The labels append the currency
            // symbol, so a symbol "$" gives a label ending in "($)".
            FormPair(
                { m ->
                    FormAmount(
                        "${l("items_cost_price")} (${form.currencySymbol})", state.cost, { state.cost = it }, m,
                        errorText = state.fieldErrors["cost_price"], testTag = "BulkCostBox"
                    )
                },
                { m ->
                    FormAmount(
                        "${l("items_unit_price")} (${form.currencySymbol})", state.price, { state.price = it }, m,
                        errorText = state.fieldErrors["unit_price"], testTag = "BulkPriceBox"
                    )
                }
            )
            // The reorder level takes no modifier and reports its errors under "reorder_level".
            FormAmount(
                l("items_reorder_level"), state.reorder, { state.reorder = it },
                errorText = state.fieldErrors["reorder_level"], testTag = "BulkReorderBox"
            )
            // Tax config
            FormRow {
                // Edits to the first tax row go through state.typedTax1 with a named argument,
                // while the second row assigns tax2Name and tax2Percent directly.
                FormText(
                    l("items_tax_1"), state.tax1Name, { state.typedTax1(name = it) },
                    Modifier.weight(1f), testTag = "BulkTax1Name"
                )
                // Each percent box is fixed at 120dp while the name field takes the rest of the
                // row through weight(1f). The first row's errors use index 0, as in
                // "tax_percent_0".
                FormAmount(
                    l("items_tax_percents"), state.tax1Percent, { state.typedTax1(percent = it) },
                    Modifier.width(120.dp), errorText = state.fieldErrors["tax_percent_0"], testTag = "BulkTax1Percent"
                )
            }
            // Both the name and percent of the second tax row are editable only while
            // state.tax2Open is true.
            FormRow {
                FormText(
                    l("items_tax_2"), state.tax2Name, { state.tax2Name = it },
                    Modifier.weight(1f), enabled = state.tax2Open, testTag = "BulkTax2Name"
                )
                // The second row's percent errors use index 1, as in "tax_percent_1".
                FormAmount(
                    l("items_tax_percents"), state.tax2Percent, { state.tax2Percent = it },
                    Modifier.width(120.dp), enabled = state.tax2Open,
                    errorText = state.fieldErrors["tax_percent_1"], testTag = "BulkTax2Percent"
                )
            }
            // Bulk cover action, gated by coverReady; the cover codes can only be
            // ticked while the mode is "own".
            if (form.coverReady) {
                // The heading, the mode radios and the code ticks are stacked in one column so
                // that they appear or disappear together with coverReady.
                Column {
                    FormHeading(l("rpos_items_cover_heading"))
                    Spacer(Modifier.height(4.dp))
                    // The group has an empty label because the heading above names it. The mode
                    // values are "" for no change, "category" and "own".
                    FormRadios(
                        "",
                        listOf(
                            Option("", l("items_do_nothing")),
                            Option("category", l("rpos_items_cover_bulk_follow")),
                            Option("own", l("rpos_items_cover_bulk_own")),
                        ),
                        state.coverMode, { state.coverMode = it }, testTag = "BulkCoverGroup"
                    )
                    // onChange replaces coverTicked with the whole new selection. Moving the mode
                    // away from "own" disables the ticks but does not clear coverTicked here, and
                    // the ticks are indented 28dp from the start.
                    FormTicks(
                        options = coverCodes,
                        selected = state.coverTicked,
                        onChange = { state.coverTicked = it },
                        enabled = state.coverMode == "own",
                        modifier = Modifier.padding(start = 28.dp)
                    )
                }
            }
        }
    }
}
