package com.obrevik.posv3.ui.taxes

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.obrevik.pos.core.FormError
import com.obrevik.pos.core.TaxRateFields
import com.obrevik.pos.core.TaxRateForm
import com.obrevik.posv3.ui.common.FormErrors
import com.obrevik.posv3.ui.common.ModuleWords

/**
 * The tax-rate editor's state.
 *
 * [draw] takes the latest [form], picks each choice field's value from the offered options
 * (falling back to the first option, or "" when there is none), and maps the form's errors onto
 * [fieldErrors] and [errors].
 */
class TaxRateEditorState(initial: TaxRateForm) {

    var form by mutableStateOf(initial)
        private set
    var saving by mutableStateOf(false)
    var errors by mutableStateOf<FormErrors?>(null)
    var fieldErrors by mutableStateOf<Map<String, String>>(emptyMap())
        private set

    var code by mutableStateOf("")
    var category by mutableStateOf("")
    var jurisdiction by mutableStateOf("")
    var rate by mutableStateOf("")
    var rounding by mutableStateOf("")
    var drawn by mutableStateOf(0)
        private set

    init { draw(initial) }

    fun draw(d: TaxRateForm) {
        form = d
        val f = d.fields
        code = shown(f.rateTaxCodeId, d.codes.map { it.value })
        category = shown(f.rateTaxCategoryId, d.categories.map { it.value })
        jurisdiction = shown(f.rateJurisdictionId, d.jurisdictions.map { it.value })
        rounding = shown(f.taxRoundingCode, d.rounding.map { it.value })
        // The rate is free text, so it is copied without checking it against any options.
        rate = f.taxRate
        showErrors(d.errors)
        // Counts every draw, the one in init included, so it is 1 after construction and changes
        // even when the drawn values do not.
        drawn++
    }

    /** The first error of each field in [FIELDS] goes to [fieldErrors]; every distinct message goes to [errors]. */
    private fun showErrors(errors: List<FormError>) {
        val at = mutableMapOf<String, String>()
        // putIfAbsent keeps the first message for each field; errors on fields outside FIELDS
        // reach only the general list.
        errors.forEach { if (it.field in FIELDS) at.putIfAbsent(it.field, ModuleWords.catalogue(it.key, it.args)) }
        fieldErrors = at
        val text = errors.map { ModuleWords.catalogue(it.key, it.args) }.distinct()
        // No messages means null, never an empty FormErrors.
        this.errors = if (text.isEmpty()) null else FormErrors(l("taxes_tax_rate_error_adding_updating"), text)
    }

    /** The error message for [field], or null. */
    fun error(field: String): String? = fieldErrors[field]

    /** What the operator has typed. */
    fun typed() = TaxRateFields(code, category, jurisdiction, rate, rounding)

    /**
     * Keeps value only when it is one of options; otherwise the first option, or "" when there are
     * none, e.g. "X" against ["A", "B"] gives "A".
     */
    private fun shown(value: String?, options: List<String>): String =
        if (value != null && value in options) value else options.firstOrNull().orEmpty()

    companion object {
        /** The fields whose errors are also kept per field. */
        val FIELDS = setOf("rate_tax_code_id", "rate_tax_category_id", "rate_jurisdiction_id", "tax_rate", "tax_rounding_code")
    }
}
