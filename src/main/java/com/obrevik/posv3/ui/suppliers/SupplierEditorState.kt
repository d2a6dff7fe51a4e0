/*
 * Holds the editable state of a five-step supplier form for Compose. draw copies a SupplierForm
 * into observable fields, turning nulls into empty strings and choice fields into allowed values.
 * showErrors turns the form's field errors into per-field messages, marked steps and a summary
 * block. refused redraws from a refused save and adds its toast. typed reads the fields back into
 * SupplierFields for saving.
 */
package com.obrevik.posv3.ui.suppliers

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalance
import androidx.compose.material.icons.filled.Business
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.MoreHoriz
import androidx.compose.material.icons.filled.Person
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import com.obrevik.pos.core.FieldError
import com.obrevik.pos.core.SupplierFields
import com.obrevik.pos.core.SupplierForm
import com.obrevik.pos.core.SupplierSaved
import com.obrevik.posv3.Words
import com.obrevik.posv3.ui.common.FormErrors
import com.obrevik.posv3.ui.common.FormStep
import com.obrevik.posv3.ui.common.FormSteps
import com.obrevik.posv3.ui.common.ModuleWords

class SupplierEditorState(first: SupplierForm) {
    var focused: Boolean = false

    /**
     * The order of this list matters, because the step indices in places point into it; for
     * example, "bir_zip" maps to 4, which marks the fifth (BIR) step.
     */
    val steps: FormSteps = FormSteps(listOf(
        FormStep(Words.t("suppliers_step_company"), Icons.Filled.Business),
        FormStep(Words.t("suppliers_step_contact"), Icons.Filled.Person),
        FormStep(Words.t("suppliers_step_address"), Icons.Filled.Home),
        FormStep(Words.t("suppliers_step_more"), Icons.Filled.MoreHoriz),
        FormStep(Words.t("suppliers_step_bir"), Icons.Filled.AccountBalance)
    ))

    /**
     * Only draw assigns this, so it always holds the last form that was drawn.
     */
    var form: SupplierForm by mutableStateOf<SupplierForm>(first)
        private set

    /**
     * This is read once from the constructor's form, so later draw or refused calls leave it
     * unchanged.
     */
    val openedName: String = first.fields.companyName ?: ""

    var saving: Boolean by mutableStateOf(false)

    var errors: FormErrors? by mutableStateOf<FormErrors?>(null)

    /**
     * Only showErrors replaces this map, and it replaces it whole on every draw.
     */
    var fieldErrors: Map<String, String> by mutableStateOf<Map<String, String>>(emptyMap())
        private set

    var company: String by mutableStateOf("")

    var category: String by mutableStateOf("")

    var agency: String by mutableStateOf("")

    var firstName: String by mutableStateOf("")

    var lastName: String by mutableStateOf("")

    var gender: String? by mutableStateOf<String?>(null)

    var email: String by mutableStateOf("")

    var phone: String by mutableStateOf("")

    var address1: String by mutableStateOf("")

    var address2: String by mutableStateOf("")

    var city: String by mutableStateOf("")

    var state: String by mutableStateOf("")

    var zip: String by mutableStateOf("")

    var country: String by mutableStateOf("")

    var comments: String by mutableStateOf("")

    var account: String by mutableStateOf("")

    var taxId: String by mutableStateOf("")

    var payeeType: String by mutableStateOf("")

    var vatStatus: String by mutableStateOf("")

    var atc: String by mutableStateOf("")

    var registeredName: String by mutableStateOf("")

    var registeredAddress: String by mutableStateOf("")

    var birZip: String by mutableStateOf("")

    init {
        draw(first)
    }

    /**
     * Keeps value if it is among the allowed values, otherwise falls back to the first allowed
     * value, or to "" if there are none. For example, values ["A", "B"] with value null gives v =
     * "", which is not in the list, so the result is "A".
     */
    private fun chosen(values: List<String>, value: String?): String {
        val v = value ?: ""
        return if (v in values) v else (values.firstOrNull() ?: "")
    }

    fun draw(drawn: SupplierForm) {
        form = drawn
        val fields = drawn.fields
        company = fields.companyName ?: ""
        category = chosen(drawn.categories.map { it.value }, fields.category)
        agency = fields.agencyName ?: ""
        firstName = fields.firstName ?: ""
        lastName = fields.lastName ?: ""
        // Unlike the other choice fields, gender gets no fallback: if no option matches, it stays
        // null.
        gender = drawn.genders.firstOrNull { it.value == (fields.gender ?: "") }?.value
        email = fields.email ?: ""
        phone = fields.phoneNumber ?: ""
        address1 = fields.address1 ?: ""
        address2 = fields.address2 ?: ""
        city = fields.city ?: ""
        state = fields.state ?: ""
        zip = fields.zip ?: ""
        country = fields.country ?: ""
        comments = fields.comments ?: ""
        account = fields.accountNumber ?: ""
        taxId = fields.taxId ?: ""
        payeeType = chosen(drawn.payeeTypes.map { it.value }, fields.birPayeeType)
        vatStatus = chosen(drawn.vatStatuses.map { it.value }, fields.birVatStatus)
        // the ATC blank row, then the real codes
        atc = chosen(listOf("") + drawn.atcCodes.map { it.code }, fields.birAtc)
        registeredName = fields.birRegisteredName ?: ""
        registeredAddress = fields.birRegisteredAddress ?: ""
        birZip = fields.birZip ?: ""
        // Each draw replaces the field messages, step marks and summary, so a form without errors
        // clears those left by an earlier draw.
        showErrors(drawn.errors)
    }

    /**
     * Builds the per-field messages and the set of steps to mark, then the summary lines. The
     * summary covers every error, including fields that are missing from places.
     */
    private fun showErrors(errors: List<FieldError>) {
        val byField = mutableMapOf<String, String>()
        val steps = mutableSetOf<Int>()
        for (e in errors) {
            // "gender" is not in places, so a gender error gets no field message and marks no
            // step; it shows only in the summary.
            val i = places[e.field] ?: continue
            // putIfAbsent keeps the first message for each field. For example, two errors on
            // "email" leave the first message, and step 1 is marked once.
            byField.putIfAbsent(e.field, ModuleWords.people(e.key, e.args))
            steps += i
        }
        fieldErrors = byField
        this.steps.mark(steps)
        // Repeated messages are dropped; with no errors at all, errors becomes null and no summary
        // is shown.
        val lines = errors.map { ModuleWords.people(it.key, it.args) }.distinct()
        this.errors = if (lines.isNotEmpty()) FormErrors(l("suppliers_error_adding_updating"), lines) else null
    }

    fun error(field: String): String? = fieldErrors[field]

    /**
     * Draws the refused form first, so that its errors are in place, then uses the toast text as
     * the heading while keeping the lines from that draw.
     */
    fun refused(done: SupplierSaved.Refused) {
        draw(done.form)
        done.toast?.let { errors = FormErrors(ModuleWords.said(it.parts), errors?.lines ?: emptyList()) }
    }

    /**
     * Blank inputs go out as "" rather than null; only gender can be null here.
     */
    fun typed(): SupplierFields = SupplierFields(
        companyName = company,
        category = category,
        agencyName = agency,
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
        accountNumber = account,
        taxId = taxId,
        birPayeeType = payeeType,
        birVatStatus = vatStatus,
        birAtc = atc,
        birRegisteredName = registeredName,
        birRegisteredAddress = registeredAddress,
        birZip = birZip
    )

    companion object {
        // Field name to the index of the form step that holds it
        val places = mapOf(
            "company_name" to 0,
            "category" to 0,
            "agency_name" to 0,
            "first_name" to 1,
            "last_name" to 1,
            "email" to 1,
            "phone_number" to 1,
            "address_1" to 2,
            "address_2" to 2,
            "city" to 2,
            "state" to 2,
            "zip" to 2,
            "country" to 2,
            "comments" to 3,
            "account_number" to 3,
            "tax_id" to 3,
            "bir_payee_type" to 4,
            "bir_vat_status" to 4,
            "bir_atc" to 4,
            "bir_registered_name" to 4,
            "bir_registered_address" to 4,
            "bir_zip" to 4,
        )
    }
}
