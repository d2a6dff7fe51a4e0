/*
 * Keeps the editable Compose state for one item form, spread over four steps. Construction runs
 * draw, which copies a server form into string and flag fields, turns missing values into empty
 * strings, and drops supplier or tax-category ids that are no longer offered. Server errors go two
 * ways: into per-field messages with their steps marked, and into one summary. typed reads the
 * typed fields back, and the flags of the last drawn form decide which groups of fields it sends.
 */
package com.obrevik.posv3.ui.items

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Inventory
import androidx.compose.material.icons.filled.MoreHoriz
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material.icons.filled.Sell
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.obrevik.pos.core.FieldError
import com.obrevik.pos.core.ItemFields
import com.obrevik.pos.core.ItemForm
import com.obrevik.pos.core.VatExemptNotice
import com.obrevik.posv3.Words
import com.obrevik.posv3.ui.common.FormErrors
import com.obrevik.posv3.ui.common.FormStep
import com.obrevik.posv3.ui.common.FormSteps
import com.obrevik.posv3.ui.common.ModuleWords

/**
 * Editable state of one item form, split into steps. [draw] fills the typed fields
 * from a form sent by the server, and [typed] collects them back for saving.
 */
class ItemEditorState(first: ItemForm) {
    /**
     * The order of these steps gives the indices 0 to 3 that places uses, so reordering them would
     * mark the wrong steps for errors.
     */
    val steps = FormSteps(
        listOf(
            FormStep(Words.t("items_step_item"), Icons.Filled.Sell),
            FormStep(Words.t("items_step_price"), Icons.Filled.Payments),
            FormStep(Words.t("items_step_stock"), Icons.Filled.Inventory),
            FormStep(Words.t("items_step_more"), Icons.Filled.MoreHoriz),
        )
    )

    /**
     * Each draw replaces this, and typed reads its flags, so what gets saved always follows the
     * last drawn form.
     */
    var form by mutableStateOf(first)
        private set

    /** The item's name as it was when the editor opened. */
    val openedName: String = first.fields.name.orEmpty()

    var saving by mutableStateOf(false)

    /**
     * Unlike its neighbours this is a plain field, so writing to it does not trigger
     * recomposition.
     */
    var focused = false

    var errors by mutableStateOf<FormErrors?>(null)

    /** Localized message per field; the first error for a field wins. */
    var fieldErrors by mutableStateOf<Map<String, String>>(emptyMap())
        private set

    var number by mutableStateOf("")
    var name by mutableStateOf("")
    var category by mutableStateOf("")
    /**
     * Only sent if it matches an enabled entry in form.itemTypes; otherwise typed sends null.
     */
    var itemType by mutableStateOf("0")
    var stockType by mutableStateOf("0")
    var supplier by mutableStateOf("")
    var cost by mutableStateOf("")
    var price by mutableStateOf("")
    var tax1Name by mutableStateOf("")
    var tax1Percent by mutableStateOf("")
    var tax2Name by mutableStateOf("")
    var tax2Percent by mutableStateOf("")
    var taxCategory by mutableStateOf("")
    var coverOwn by mutableStateOf(false)
    /** Cover codes ticked for the item. */
    var coverTicked by mutableStateOf(emptySet<String>())
    var receiving by mutableStateOf("")
    var reorder by mutableStateOf("")
    var description by mutableStateOf("")
    var removePicture by mutableStateOf(false)
    var serial by mutableStateOf(false)
    var hsn by mutableStateOf("")
    var packQty by mutableStateOf("")
    var packName by mutableStateOf("")

    var vat by mutableStateOf<VatExemptNotice?>(null)
        private set

    /** The chosen VAT-exempt answer; starts from the notice's checked value. */
    var vatChoice by mutableStateOf("")

    var vatBusy by mutableStateOf(false)

    /**
     * This must come after the delegated properties above, because initializers run in order and
     * draw writes to all of them.
     */
    init { draw(first) }

    /** Message for [field], if any. */
    fun error(field: String): String? = fieldErrors[field]

    fun draw(drawn: ItemForm) {
        form = drawn
        val f = drawn.fields
        number = f.itemNumber.orEmpty()
        name = f.name.orEmpty()
        category = f.category.orEmpty()
        // A null item type becomes "0", but any other value is kept as given, unlike stockType
        // below.
        itemType = f.itemType ?: "0"
        // Anything but "1" counts as "0".
        stockType = if (f.stockType == "1") "1" else "0"
        // Supplier and tax category are kept only if they are still among the choices.
        supplier = f.supplierId?.takeIf { id -> drawn.suppliers.any { it.value == id } }.orEmpty()
        cost = f.costPrice.orEmpty()
        price = f.unitPrice.orEmpty()
        // Only the first two entries count; for example, names ["VAT"] gives tax1Name "VAT" and
        // tax2Name "".
        val names = f.taxNames.orEmpty(); val percents = f.taxPercents.orEmpty()
        tax1Name = names.getOrNull(0).orEmpty(); tax2Name = names.getOrNull(1).orEmpty()
        tax1Percent = percents.getOrNull(0).orEmpty(); tax2Percent = percents.getOrNull(1).orEmpty()
        taxCategory = f.taxCategoryId?.takeIf { id -> drawn.taxCategories.any { it.value == id } }.orEmpty()
        // When the form has no cover, coverOwn and coverTicked keep whatever values they held
        // before.
        drawn.cover?.let { cover ->
            coverOwn = cover.own
            // A code without a mark counts as covered.
            coverTicked = coverCodes.map { it.value }
                .filterNot { code -> cover.marks.firstOrNull { it.code == code }?.covered == false }
                .toSet()
        }
        receiving = f.receivingQuantity.orEmpty()
        reorder = f.reorderLevel.orEmpty()
        description = f.description.orEmpty()
        removePicture = f.removePicture
        serial = f.isSerialized
        hsn = f.hsnCode.orEmpty()
        packQty = f.qtyPerPack.orEmpty()
        packName = f.packName.orEmpty()
        // Each draw resets vatChoice from the new notice, so an unsaved VAT choice is lost on
        // redraw.
        showVat(drawn.vatExempt)
        showErrors(drawn.errors)
    }

    fun showVat(notice: VatExemptNotice?) {
        vat = notice
        // Empty when there is no notice or the notice has no checked value.
        vatChoice = notice?.checked ?: ""
    }

    /**
     * Only fields listed in places get an inline message and a marked step, but every error, known
     * field or not, goes into the summary, with duplicate texts removed. For example, two "name"
     * errors and one "foo" error give one inline message for name (the first), step {0}, and up to
     * three summary lines.
     */
    private fun showErrors(errors: List<FieldError>) {
        val byField = LinkedHashMap<String, String>()
        val steps = LinkedHashSet<Int>()
        errors.forEach { error ->
            places[error.field]?.let { step ->
                byField.putIfAbsent(error.field, ModuleWords.l(error.key, error.args))
                steps += step
            }
        }
        fieldErrors = byField
        // The qualifier is needed because the local set shadows the steps property; an empty error
        // list clears the marks.
        this.steps.mark(steps)
        val shown = errors.map { ModuleWords.l(it.key, it.args) }.distinct()
        // No errors clears the summary entirely instead of showing an empty list.
        this.errors = if (shown.isEmpty()) null
            else FormErrors(l("items_error_adding_updating"), shown)
    }

    /** Read-only text telling which category cover applies and whom it covers. */
    fun coverCategoryText(): String {
        // With no cover on the form there is nothing to describe.
        val cover = form.cover ?: return ""
        val ticked = cover.categoryMarks.filter { it.covered }
        // Only the code "SP" gets a readable label; other codes are shown as they are.
        val codes = ticked.map { if (it.code == "SP") "Solo Parent" else it.code }
        val category = cover.category.ifEmpty { l("rpos_items_cover_no_category") }
        // With no covered category marks, this falls back to the nobody text.
        val marks = codes.takeIf { it.isNotEmpty() }?.joinToString(", ") ?: l("rpos_items_cover_nobody")
        return ModuleWords.l("rpos_items_cover_follow", *arrayOf(category, marks))
    }

    /** The fields as typed, for saving. */
    fun typed(): ItemFields = ItemFields(
        itemNumber = number, name = name, category = category,
        supplierId = supplier, costPrice = cost, unitPrice = price,
        receivingQuantity = receiving, reorderLevel = reorder, description = description,
        stockType = stockType, itemType = if (form.itemTypes.any { it.itemType.toString() == itemType && it.enabled }) itemType else null,
        // With destination tax only the tax category is sent, otherwise only the two tax rows.
        taxCategoryId = taxCategory.takeIf { form.destinationTax },
        hsnCode = hsn.takeIf { form.includeHsn },
        qtyPerPack = packQty.takeIf { form.multiPack },
        packName = packName.takeIf { form.multiPack },
        lowSellItemId = form.fields.lowSellItemId.takeIf { form.multiPack },
        isSerialized = serial,
        taxNames = listOf(tax1Name, tax2Name).takeUnless { form.destinationTax },
        taxPercents = listOf(tax1Percent, tax2Percent).takeUnless { form.destinationTax },
        coverMode = when { form.cover == null -> null; coverOwn -> "own"; else -> "category" },
        coverTicked = coverCodes.map { it.value }.filter { it in coverTicked },
        removePicture = removePicture,
    )

    /**
     * Fields missing from places, such as the pack fields, appear only in the error summary and
     * never mark a step.
     */
    companion object {
        /** Step index that each server error field belongs to. */
        val places = mapOf(
            "item_number" to 0, "name" to 0, "category" to 0,
            "item_type" to 0, "supplier_id" to 0,
            "cost_price" to 1, "unit_price" to 1,
            "tax_category_id" to 1, "tax_percent_0" to 1, "tax_percent_1" to 1,
            "receiving_quantity" to 2, "reorder_level" to 2,
            "description" to 3, "hsn_code" to 3,
        )
    }
}
