/*
 * Renders the create-or-edit form for a store item as four steps inside a FormHost: identity,
 * pricing and tax, stock, and rarely set fields. Every section reads from and writes to one shared
 * ItemEditorState, whose form supplies the server's options and the flags that decide which fields
 * appear. Field errors are looked up by the server's field key through e.error. Saving always goes
 * back to the caller through onSave, whose flag asks to keep the editor open for another entry.
 * Pressing Done on single-line fields calls onSubmit, which keeps the editor open only for a new
 * item.
 */
package com.obrevik.posv3.ui.items

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Save
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.unit.dp

import com.obrevik.posv3.Words
import com.obrevik.posv3.ui.common.CameraScanButton
import com.obrevik.posv3.ui.common.FormAmount
import com.obrevik.posv3.ui.common.FormButton
import com.obrevik.posv3.ui.common.FormChoice
import com.obrevik.posv3.ui.common.FormHeading
import com.obrevik.posv3.ui.common.FormHost
import com.obrevik.posv3.ui.common.FormNote
import com.obrevik.posv3.ui.common.FormPair
import com.obrevik.posv3.ui.common.FormRadios
import com.obrevik.posv3.ui.common.FormRow
import com.obrevik.posv3.ui.common.FormShown
import com.obrevik.posv3.ui.common.FormSuggest
import com.obrevik.posv3.ui.common.FormSwitch
import com.obrevik.posv3.ui.common.FormText
import com.obrevik.posv3.ui.common.FormTicks
import com.obrevik.posv3.ui.common.ModuleWords
import com.obrevik.posv3.ui.common.Option
import com.obrevik.posv3.ui.common.rememberCameraAvailable

// The cover-category codes, each with the label shown beside its tick box.
val coverCodes = listOf(
    Option("SC", "SC"),
    Option("PWD", "PWD"),
    Option("NAAC", "NAAC"),
    Option("SP", "Solo Parent"),
)

/** The item editor -- new, or editing the row the list opened for editing. */
@Composable
fun ItemEditor(
    e: ItemEditorState,
    open: Boolean,
    vat: VatActions,
    onSave: (stayOpen: Boolean) -> Unit,
    onClose: () -> Unit,
) {
    // An item without an id has not been saved yet. The title, the extra button and what Done does
    // all depend on this.
    val isNew = e.form.itemId == null
    // On a new item, Done calls onSave(true), which matches the "new" button. On an existing item
    // it calls onSave(false), which matches the save button.
    val onSubmit: () -> Unit = { onSave(isNew) }

    // For an existing item opened as "Rice", the title is the items_update text followed by ":
    // Rice". A new item never gets a suffix. While e.saving is true, both buttons are disabled.
    FormHost(
        open = open,
        title = l(if (isNew) "items_new" else "items_update") +
            if (!isNew && e.openedName.isNotEmpty()) ": ${e.openedName}" else "",
        onClose = onClose,
        subtitle = l("common_fields_required_message"),
        steps = e.steps,
        errors = e.errors,
        save = FormButton(
            l("common_submit"), Icons.Filled.Save, !e.saving, "ItemSave",
        ) { onSave(false) },
        more = if (isNew) {
            // Only a new item gets this button, which saves and asks to stay open for the next
            // entry.
            FormButton(
                l("common_new"), Icons.Filled.Add, !e.saving, "ItemSaveNew",
            ) { onSave(true) }
        } else null,
        tag = "ItemForm",
    ) { step ->
        VatNotice(e, vat)
        // VatNotice sits above every step. Any step number other than 0, 1 or 2 falls through to
        // MoreSection.
        when (step) {
            0 -> ItemSection(e, isNew, onSubmit)
            1 -> PriceSection(e, onSubmit)
            2 -> StockSection(e, onSubmit)
            else -> MoreSection(e, onSubmit)
        }
    }
}

/** The item number, and what the item is called and is. */
@Composable
private fun ItemSection(e: ItemEditorState, isNew: Boolean, onSubmit: () -> Unit) {
    val form = e.form
    // remember keeps the same FocusRequester across recompositions, so the effect at the end of
    // this section focuses the box it is attached to.
    val nameRequester = remember { FocusRequester() }
    val cameraAvailable = rememberCameraAvailable()

    // The barcode; where a camera is available, a scan fills it in.
    FormText(
        label = l("items_item_number"),
        value = e.number,
        onValueChange = { e.number = it },
        error = e.error("item_number"),
        onImeDone = onSubmit,
        trailing = if (cameraAvailable) {
            {
                // A scanned code overwrites e.number exactly as typing would. No scan button is
                // shown without a camera.
                CameraScanButton(
                    onCode = { e.number = it },
                    tag = "ItemNumberCamera",
                )
            }
        } else null,
        testTag = "ItemNumberBox",
    )

    FormText(
        label = ModuleWords.required(l("items_name")),
        value = e.name,
        onValueChange = { e.name = it },
        modifier = Modifier.fillMaxWidth().focusRequester(nameRequester),
        error = e.error("name"),
        onImeDone = onSubmit,
        testTag = "ItemNameBox",
    )

    // The suggestions come from form.categories, and the chosen text is written to e.category.
    FormSuggest(
        label = ModuleWords.required(l("items_category")),
        value = e.category,
        onValueChange = { e.category = it },
        options = form.categories,
        error = e.error("category"),
        onImeDone = onSubmit,
        testTag = "ItemCategoryBox",
    )

    // The item type, only when the form offers any; some choices may be disabled.
    if (form.itemTypes.isNotEmpty()) {
        // Each option's value is the item type as a string, so e.itemType holds that string form.
        // Entries marked not enabled are still listed.
        FormRadios(
            label = l("items_type"),
            options = form.itemTypes.map { t ->
                Option(t.itemType.toString(), l(t.labelKey), enabled = t.enabled)
            },
            selected = e.itemType,
            onSelected = { e.itemType = it },
            error = e.error("item_type"),
            testTag = "ItemTypeGroup",
        )
    }

    // The stock kind is stored as "0" for stocked and "1" for non-stocked. This group shows no
    // error.
    FormRadios(
        label = l("items_stock_type"),
        options = listOf(
            Option("0", l("items_stock")),
            Option("1", l("items_nonstock")),
        ),
        selected = e.stockType,
        onSelected = { e.stockType = it },
        testTag = "ItemStockTypeGroup",
    )

    // The leading option has an empty value and stands for no supplier, so an empty e.supplier
    // selects it.
    FormChoice(
        label = l("items_supplier"),
        options = listOf(Option("", l("items_none"))) +
            form.suppliers.map { Option(it.value, it.name) },
        selected = e.supplier,
        onSelected = { e.supplier = it },
        error = e.error("supplier_id"),
        testTag = "ItemSupplierBox",
    )

    // Focus the name on a new item, once only.
    LaunchedEffect(form.itemId, isNew) {
        // The flag lives in e rather than in remember. The name is focused once per editor state,
        // even if the effect restarts when itemId or isNew change. requestFocus throws if the
        // requester is not attached yet, and runCatching swallows that.
        if (isNew && !e.focused) {
            e.focused = true
            runCatching { nameRequester.requestFocus() }
        }
    }
}

/** What it costs, what it is sold at, its tax and its cover categories. */
@Composable
private fun PriceSection(e: ItemEditorState, onSubmit: () -> Unit) {
    val form = e.form
    // The symbol goes into both price labels in brackets, such as "Cost price ($)".
    val sym = form.currencySymbol

    // FormPair hands each amount box the modifier m, placing the two boxes side by side.
    FormPair(
        a = { m ->
            FormAmount(
                label = ModuleWords.required("${l("items_cost_price")} ($sym)"),
                value = e.cost, onValueChange = { e.cost = it }, modifier = m,
                error = e.error("cost_price"),
                onImeDone = onSubmit, testTag = "ItemCostBox",
            )
        },
        b = { m ->
            FormAmount(
                label = ModuleWords.required("${l("items_unit_price")} ($sym)"),
                value = e.price, onValueChange = { e.price = it }, modifier = m,
                error = e.error("unit_price"),
                onImeDone = onSubmit, testTag = "ItemPriceBox",
            )
        },
    )

    // With destination tax the item picks one tax category, and an empty value means none.
    // Otherwise it carries two named tax rates.
    if (form.destinationTax) {
        // A destination tax is chosen as a tax category.
        FormChoice(
            label = l("taxes_tax_category"),
            options = listOf(Option("", l("items_none"))) +
                form.taxCategories.map { Option(it.value, it.name) },
            selected = e.taxCategory,
            onSelected = { e.taxCategory = it },
            error = e.error("tax_category_id"),
            testTag = "ItemTaxCategoryBox",
        )
    } else {
        // Otherwise two taxes, each a name and a rate.
        FormRow {
            FormText(
                label = l("items_tax_1"), value = e.tax1Name,
                onValueChange = { e.tax1Name = it }, modifier = Modifier.weight(1f),
                onImeDone = onSubmit, testTag = "ItemTax1Name",
            )
            // The error keys count from zero, so the first tax's rate reports under tax_percent_0.
            FormAmount(
                label = l("items_tax_percents"), value = e.tax1Percent,
                onValueChange = { e.tax1Percent = it }, modifier = Modifier.width(120.dp),
                error = e.error("tax_percent_0"),
                onImeDone = onSubmit, testTag = "ItemTax1Percent",
            )
        }
        // The second tax mirrors the first, and its rate's errors come under tax_percent_1.
        FormRow {
            FormText(
                label = l("items_tax_2"), value = e.tax2Name,
                onValueChange = { e.tax2Name = it }, modifier = Modifier.weight(1f),
                onImeDone = onSubmit, testTag = "ItemTax2Name",
            )
            FormAmount(
                label = l("items_tax_percents"), value = e.tax2Percent,
                onValueChange = { e.tax2Percent = it }, modifier = Modifier.width(120.dp),
                error = e.error("tax_percent_1"),
                onImeDone = onSubmit, testTag = "ItemTax2Percent",
            )
        }
    }

    // Cover: either the item's category, or the codes ticked here.
    if (form.cover != null) {
        // This block appears only when the form carries a cover setting.
        Column {
            FormHeading(text = l("rpos_items_cover_heading"))
            Spacer(Modifier.height(4.dp))
            // false follows the item's category, described by e.coverCategoryText(), and true uses
            // the codes ticked below.
            FormRadios(
                label = "",
                options = listOf(
                    Option(false, e.coverCategoryText()),
                    Option(true, l("rpos_items_cover_own_choice")),
                ),
                selected = e.coverOwn,
                onSelected = { e.coverOwn = it },
                testTag = "ItemCover",
            )
            // The ticks stay on screen but are disabled unless coverOwn is true.
            FormTicks(
                options = coverCodes,
                ticked = e.coverTicked,
                onTickedChange = { e.coverTicked = it },
                modifier = Modifier.padding(start = 28.dp),
                enabled = e.coverOwn,
            )
            FormNote(l("rpos_items_cover_help"))
        }
    }
}

/**
 * Stock, as the server has it -- shown, not entered here. What you can do is
 * receive some and set the reorder level.
 */
@Composable
private fun StockSection(e: ItemEditorState, onSubmit: () -> Unit) {
    val form = e.form
    // Each location gets one read-only row, tagged by its id, showing the quantity text as the
    // server sent it.
    form.quantities.forEach { at ->
        FormShown(
            label = ModuleWords.l("items_quantity_at_location", at.name),
            value = at.quantityText,
            testTag = "ItemStockAt${at.locationId}",
        )
    }
    // The note is filled in with the items_count label.
    FormNote(ModuleWords.l("rpos_items_stock_note", l("items_count")))

    // Both boxes are marked required and report errors under receiving_quantity and reorder_level.
    FormPair(
        a = { m ->
            FormAmount(
                label = ModuleWords.required(l("items_receiving_quantity")),
                value = e.receiving, onValueChange = { e.receiving = it }, modifier = m,
                error = e.error("receiving_quantity"),
                onImeDone = onSubmit, testTag = "ItemReceivingBox",
            )
        },
        b = { m ->
            FormAmount(
                label = ModuleWords.required(l("items_reorder_level")),
                value = e.reorder, onValueChange = { e.reorder = it }, modifier = m,
                error = e.error("reorder_level"),
                onImeDone = onSubmit, testTag = "ItemReorderBox",
            )
        },
    )
}

/** Everything that is rarely set -- description, picture, the rest. */
@Composable
private fun MoreSection(e: ItemEditorState, onSubmit: () -> Unit) {
    val form = e.form
    // No onImeDone is given here, so the four-line box never submits the form.
    FormText(
        label = l("items_description"),
        value = e.description,
        onValueChange = { e.description = it },
        error = e.error("description"),
        lines = 4,
        testTag = "ItemDescriptionBox",
    )

    // The picture is described rather than shown; an existing one can be removed.
    Column {
        FormHeading(text = l("items_image"))
        FormNote(
            if (form.picture.isNotEmpty()) {
                // The picture texts come from Words.t rather than l, and the first one is given
                // the server's picture value.
                Words.t("items_picture_server", form.picture)
            } else {
                Words.t("items_no_picture")
            },
        )
        // The remove switch appears only when the server reports a picture.
        if (form.picture.isNotEmpty()) {
            FormSwitch(
                label = l("items_remove_image"),
                checked = e.removePicture,
                onCheckedChange = { e.removePicture = it },
                testTag = "ItemRemovePicture",
            )
        }
    }

    // Unlike most fields, the serialized switch is always shown and reports no error.
    FormSwitch(
        label = l("items_is_serialized"),
        checked = e.serial,
        onCheckedChange = { e.serial = it },
        testTag = "ItemSerialized",
    )

    // The HSN code box is shown only when the form includes it, and its errors come under
    // hsn_code.
    if (form.includeHsn) {
        FormText(
            label = l("items_hsn_code"),
            value = e.hsn,
            onValueChange = { e.hsn = it },
            error = e.error("hsn_code"),
            onImeDone = onSubmit,
            testTag = "ItemHsnBox",
        )
    }

    // Pack fields appear only for multi-pack forms. The pack name box is limited to 8 characters.
    if (form.multiPack) {
        FormRow {
            FormAmount(
                label = l("items_qty_per_pack"), value = e.packQty,
                onValueChange = { e.packQty = it }, modifier = Modifier.weight(1f),
                onImeDone = onSubmit, testTag = "ItemPackQtyBox",
            )
            FormText(
                label = l("items_pack_name"), value = e.packName,
                onValueChange = { e.packName = it }, modifier = Modifier.weight(1f),
                maxLength = 8,
                onImeDone = onSubmit, testTag = "ItemPackNameBox",
            )
        }
    }
}
