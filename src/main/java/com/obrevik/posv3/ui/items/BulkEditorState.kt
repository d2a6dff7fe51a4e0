/*
 * Holds a bulk-edit draft as Compose observable state. draw copies a BulkForm into one string
 * state per field, blanking values that fall outside their allowed choices, and turns the form's
 * errors into per-field messages, step marks and a banner. The UI edits these states directly or
 * through typedTax1, and typed() rebuilds BulkFields from them. The second tax row goes into
 * typed() only while tax2Open is true. draw runs once at construction and replaces every field
 * whenever it is called again with a later form.
 */
package com.obrevik.posv3.ui.items

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material.icons.filled.Sell
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.obrevik.pos.core.BulkFields
import com.obrevik.pos.core.BulkForm
import com.obrevik.posv3.Words
import com.obrevik.posv3.ui.common.FormErrors
import com.obrevik.posv3.ui.common.FormStep
import com.obrevik.posv3.ui.common.FormSteps
import com.obrevik.posv3.ui.common.ModuleWords

// ─── BulkEditorState — the bulk-edit form's draft, held as observable state ────────────────

class BulkEditorState(first: BulkForm) {
    /**
     * Only draw assigns form, so it matches the field states that draw last set.
     */
    var form: BulkForm by mutableStateOf(first)
        private set

    var saving by mutableStateOf(false)
    var errors by mutableStateOf<FormErrors?>(null)

    val steps = FormSteps(listOf(
        FormStep(Words.t("items_step_item"), Icons.Filled.Sell),
        FormStep(Words.t("items_step_price"), Icons.Filled.Payments)))

    var name by mutableStateOf("")
    var category by mutableStateOf("")
    var supplier by mutableStateOf("")
    var description by mutableStateOf("")
    var serial by mutableStateOf("")
    var cost by mutableStateOf("")
    var price by mutableStateOf("")
    var reorder by mutableStateOf("")
    var tax1Name by mutableStateOf("")
    var tax1Percent by mutableStateOf("")
    var tax2Name by mutableStateOf("")
    var tax2Percent by mutableStateOf("")
    var tax2Open by mutableStateOf(false)
    var coverMode by mutableStateOf("")
    var coverTicked by mutableStateOf<Set<String>>(emptySet())

    /**
     * Holds the first message for each error field, and only for fields listed in places.
     */
    var fieldErrors by mutableStateOf<Map<String, String>>(emptyMap()); private set

    init { draw(first) }

    fun draw(drawn: BulkForm) {
        form = drawn
        name = drawn.fields.name.orEmpty()
        category = drawn.fields.category.orEmpty()
        description = drawn.fields.description.orEmpty()
        // A supplier that is no longer among the choices is dropped.
        supplier = drawn.fields.supplierId?.takeIf { id -> drawn.suppliers.any { it.value == id } }.orEmpty()
        // Only "1" or "0" is kept; anything else, including null, becomes "", so "yes" gives "".
        serial = drawn.fields.isSerialized.orEmpty().takeIf { it == "1" || it == "0" }.orEmpty()
        cost = drawn.fields.costPrice.orEmpty()
        price = drawn.fields.unitPrice.orEmpty()
        reorder = drawn.fields.reorderLevel.orEmpty()
        // Indexes 0 and 1 fill the two tax rows, and missing entries become "". Entries past index
        // 1 are never read.
        val taxNames = drawn.fields.taxNames.orEmpty()
        val taxPercents = drawn.fields.taxPercents.orEmpty()
        tax1Name = taxNames.getOrElse(0) { "" }
        tax1Percent = taxPercents.getOrElse(0) { "" }
        tax2Name = taxNames.getOrElse(1) { "" }
        tax2Percent = taxPercents.getOrElse(1) { "" }
        tax2Open = drawn.tax2Open
        // Any mode other than "category" or "own" becomes "".
        coverMode = drawn.fields.coverMode.orEmpty().takeIf { it == "category" || it == "own" }.orEmpty()
        // Codes without a mark count as covered.
        coverTicked = coverCodes.map { it.value }
            .filter { code -> drawn.coverMarks.firstOrNull { it.code == code }?.covered ?: true }
            .toSet()
        // A LinkedHashMap keeps the fields in the order their first error arrives.
        val perField = LinkedHashMap<String, String>()
        val stepMarks = mutableSetOf<Int>()
        drawn.errors.forEach { err ->
            val step = places[err.field] ?: return@forEach
            perField.putIfAbsent(err.field, ModuleWords.l(err.key, err.args))
            stepMarks += step
        }
        fieldErrors = perField
        steps.mark(stepMarks)
        // Errors with the same key and args show once, because the banner keeps only distinct
        // localized messages.
        val banner = drawn.errors.map { ModuleWords.l(it.key, it.args) }.distinct()
        // An error-free form clears the banner to null.
        errors = if (banner.isNotEmpty()) FormErrors(l("items_error_updating_multiple"), banner) else null
    }

    fun typedTax1(name: String = tax1Name, percent: String = tax1Percent) {
        tax1Name = name
        tax1Percent = percent
        // tax2Open becomes true as soon as tax 1 has non-blank text, and this method never resets
        // it. So typing "VAT" and then deleting it leaves the second row open.
        tax2Open = tax2Open || (tax1Name + tax1Percent).trim().isNotEmpty()
    }

    /**
     * Runs the same check as typedTax1 but changes no state.
     */
    fun taxTyped() = (tax1Name + tax1Percent).trim().isNotEmpty()

    fun typed(): BulkFields = BulkFields(
        name = name,
        category = category,
        description = description,
        supplierId = supplier,
        costPrice = cost,
        unitPrice = price,
        reorderLevel = reorder,
        isSerialized = serial,
        taxNames = if (tax2Open) listOf(tax1Name, tax2Name) else listOf(tax1Name),
        taxPercents = if (tax2Open) listOf(tax1Percent, tax2Percent) else listOf(tax1Percent),
        coverMode = coverMode,
        coverCodes.map { it.value }.filter { it in coverTicked },
    )

    companion object {
        // Error field name -> index of the form step that holds it.
        val places = mapOf(
            "name" to 0, "category" to 0, "supplier_id" to 0, "description" to 0,
            "cost_price" to 1, "unit_price" to 1, "reorder_level" to 1,
            "tax_percent_0" to 1, "tax_percent_1" to 1,
        )
    }
}
