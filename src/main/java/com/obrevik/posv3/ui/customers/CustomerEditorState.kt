package com.obrevik.posv3.ui.customers

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Insights
import androidx.compose.material.icons.filled.Percent
import androidx.compose.material.icons.filled.Person
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import com.obrevik.pos.core.CustomerFields
import com.obrevik.pos.core.CustomerForm
import com.obrevik.pos.core.CustomerSaved
import com.obrevik.pos.core.FieldError
import com.obrevik.posv3.Words
import com.obrevik.posv3.ui.common.FormErrors
import com.obrevik.posv3.ui.common.FormStep
import com.obrevik.posv3.ui.common.FormSteps
import com.obrevik.posv3.ui.common.ModuleWords

/**
 * Logic for the customer editor, apart from Compose. A [draw] repopulates the fields from a
 * form; the reward package survives only if it is still listed, and the package and tax code
 * are sent only while rewards and the destination tax are on.
 */
class CustomerEditorState(first: CustomerForm) {
    /** The four steps; the stats step is shown only when the form carries stats. */
    val steps = FormSteps(buildList {
        add(FormStep(Words.t("customers_step_person"), Icons.Filled.Person))
        add(FormStep(Words.t("customers_step_address"), Icons.Filled.Home))
        add(FormStep(Words.t("customers_step_discount"), Icons.Filled.Percent))
        // This step must stay at index STATS, after the three indices that places uses.
        add(FormStep(localize("customers_stats_info"), Icons.Filled.Insights))
    })
    /** The form being edited, set by [draw]. */
    var form by mutableStateOf(first)
        /**
         * Only draw replaces the form, so the fields and the form always change together.
         */
        private set
    /** The customer's name when the editor opened. */
    val openedName = "${first.fields.firstName.orEmpty()} ${first.fields.lastName.orEmpty()}".trim()

    var consent by mutableStateOf(false)
    var saving by mutableStateOf(false)
    var errors by mutableStateOf<FormErrors?>(null)
    /** The message over each offending field, keyed by the same names [places] uses. */
    var fieldErrors by mutableStateOf<Map<String, String>>(emptyMap())
        private set

    var firstName by mutableStateOf("")
    var lastName by mutableStateOf("")
    /** The selected gender code, "1" or "0", or null when unset. */
    var gender by mutableStateOf<String?>(null)
    var email by mutableStateOf("")
    var phone by mutableStateOf("")
    var address1 by mutableStateOf("")
    var address2 by mutableStateOf("")
    var city by mutableStateOf("")
    var state by mutableStateOf("")
    var zip by mutableStateOf("")
    var country by mutableStateOf("")
    var comments by mutableStateOf("")
    /** The discount type code, kept at "0" while [fixedLocked]. */
    var discountType by mutableStateOf("0")
    /** The chosen discount code, or null when none chosen. */
    var code by mutableStateOf<String?>(null)
    var discount by mutableStateOf("")
    /** Whether the discount type is locked to percent by a percent-only code. */
    var fixedLocked by mutableStateOf(false)
    var company by mutableStateOf("")
    var account by mutableStateOf("")
    var tin by mutableStateOf("")
    var packageId by mutableStateOf("")
    var taxable by mutableStateOf(false)
    var taxCodeName by mutableStateOf("")
    var taxCodeId by mutableStateOf("")

    /** Draws [first] into the fields. */
    init { draw(first) }

    /** Fills the fields from [drawn], dropping the reward package if it has left the list. */
    fun draw(drawn: CustomerForm) {
        form = drawn
        val fields = drawn.fields
        consent = fields.consent
        firstName = fields.firstName.orEmpty()
        lastName = fields.lastName.orEmpty()
        // Any gender other than "1" or "0" is treated as unset.
        gender = fields.gender.takeIf { it == "1" || it == "0" }
        email = fields.email.orEmpty()
        phone = fields.phoneNumber.orEmpty()
        address1 = fields.address1.orEmpty()
        address2 = fields.address2.orEmpty()
        city = fields.city.orEmpty()
        state = fields.state.orEmpty()
        zip = fields.zip.orEmpty()
        country = fields.country.orEmpty()
        comments = fields.comments.orEmpty()
        val coded = fields.discountCode.orEmpty()
        // A stored code missing from the list leaves the choice null, and typed() then sends the
        // first listed code instead.
        code = drawn.discountCodes.firstOrNull { it.code == coded }?.code
        discount = fields.discount.orEmpty()
        val locked = drawn.discountCodes.any { it.code == coded && it.percentOnly }
        // The stored type stays "1" only when no percent-only code is attached; any other stored
        // value, or a percent-only code, falls back to "0".
        discountType = if (fields.discountType == "1" && !locked) "1" else "0"
        fixedLocked = locked
        company = fields.companyName.orEmpty()
        account = fields.accountNumber.orEmpty()
        tin = fields.taxId.orEmpty()
        val pid = fields.packageId.orEmpty()
        // A stored package id survives only while it is empty or still among the listed packages;
        // an id no longer listed is cleared to an empty string rather than sent back.
        packageId = if (pid.isEmpty() || drawn.packages.any { it.value == pid }) pid else null.orEmpty()
        taxable = fields.taxable
        taxCodeName = fields.salesTaxCodeName.orEmpty()
        taxCodeId = fields.salesTaxCodeId.orEmpty()
        // The stats step shows only when the form carries stats.
        steps.setShown(STATS, drawn.stats != null)
        // Errors are mapped last, after the fields are filled, so refused() can read the banner
        // this leaves.
        showErrors(drawn.errors)
    }

    /** Selects a discount code and takes over its text, locking to percent for a percent-only one. */
    fun chooseCode(chosen: String) {
        // A code that is not in the list is ignored, leaving the current choice untouched.
        form.discountCodes.firstOrNull { it.code == chosen }?.let {
            code = it.code
            discount = it.discountText
            fixedLocked = it.percentOnly
            // Choosing a code that is not percent-only unlocks the type but keeps whatever type
            // was set.
            if (it.percentOnly) discountType = "0"
        }
    }

    /** Keeps a typed tax code in step with the id it names, which the request carries instead. */
    fun typeTaxCode(typed: String) {
        taxCodeName = typed
        if (typed.isNotEmpty()) {
            // A name matching no listed tax code leaves the previous id in place, so a partly
            // typed name does not clear it.
            form.taxCodes.firstOrNull { it.name == typed }?.let { taxCodeId = it.value }
        } else {
            // Clearing the name also clears the id, since the request sends the id.
            taxCodeId = ""
        }
    }

    /** Maps each of [errors] onto the step and field it lives under, and sets the error banner. */
    private fun showErrors(errors: List<FieldError>) {
        val forFields = mutableMapOf<String, String>()
        // Steps keep the order they were first cited in, each listed once.
        val cited = linkedSetOf<Int>()
        errors.forEach { error ->
            places[error.field]?.let { step ->
                forFields.putIfAbsent(error.field, ModuleWords.people(error.key, error.args))
                cited.add(step)
            }
        }
        fieldErrors = forFields
        steps.mark(cited)
        // Every error reaches the banner, including those whose field is not in places; identical
        // messages appear once.
        val lines = errors.map { ModuleWords.people(it.key, it.args) }.distinct()
        this.errors = if (lines.isNotEmpty()) {
            FormErrors(localize("customers_error_adding_updating"), lines)
        } else null
    }

    /** The message over [field], or null. */
    fun error(field: String): String? = fieldErrors[field]

    /** Applies a refused save, keeping the flash as the banner atop the redrawn form. */
    fun refused(done: CustomerSaved.Refused) {
        draw(done.form)
        // This must follow draw, which resets the banner; the flash becomes the banner title while
        // the error lines draw just built stay beneath it.
        done.toast?.let { val message = ModuleWords.said(it.parts); errors = FormErrors(message, errors?.lines.orEmpty()) }
    }

    /** The form as typed; the package and tax code only go out while rewards and the destination tax are on. */
    fun typed(): CustomerFields = CustomerFields(
        consent = consent,
        firstName = firstName,
        lastName = lastName,
        gender = gender,
        email = email,
        phoneNumber = phone,
        address1 = address1,
        address2 = address2,
        city = city,
        state = state,
        zip = zip,
        country = country,
        comments = comments,
        discountType = if (discountType == "1" && !fixedLocked) "1" else "0",
        discountCode = code ?: form.discountCodes.firstOrNull()?.code.orEmpty(),
        discount = discount,
        companyName = company,
        accountNumber = account,
        taxId = tin,
        packageId = if (form.rewards) packageId else null,
        salesTaxCodeId = if (form.destinationTax) taxCodeId else null,
        salesTaxCodeName = if (form.destinationTax) taxCodeName else null,
        taxable = taxable,
    )

    var focused = false

    companion object {
        /** Which step each field sits on: 0 person, 1 address, 2 identifiers and discount. */
        val places = mapOf(
            "consent" to 0,
            "first_name" to 0,
            "last_name" to 0,
            "email" to 0,
            "phone_number" to 0,
            "address_1" to 1,
            "address_2" to 1,
            "city" to 1,
            "state" to 1,
            "zip" to 1,
            "country" to 1,
            "comments" to 1,
            "discount_code" to 2,
            "discount" to 2,
            "company_name" to 2,
            "account_number" to 2,
            "tax_id" to 2,
            "package_id" to 2,
            "sales_tax_code_name" to 2,
        )
        /** Index of the stats step. */
        const val STATS = 3
    }
}
