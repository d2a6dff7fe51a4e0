/*
 * Renders the add/update supplier form as a five-step wizard inside the shared FormHost, which
 * receives the steps, the error map and a submit button that calls onSave. Each step composable
 * reads its fields from the same SupplierEditorState and writes every edit straight back through a
 * setter lambda, so values survive switching between steps. Validation messages are looked up with
 * e.error using field keys that often differ from the state property names. Most single-line text
 * fields also call onSave from their keyboard action, so pressing Enter there submits the whole
 * form. All visible text goes through l, which resolves label keys via ModuleWords.
 */
package com.obrevik.posv3.ui.suppliers

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Save
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.input.KeyboardType

import com.obrevik.pos.core.LabelledChoice
import com.obrevik.posv3.ui.common.FormButton
import com.obrevik.posv3.ui.common.FormChoice
import com.obrevik.posv3.ui.common.FormHost
import com.obrevik.posv3.ui.common.FormNote
import com.obrevik.posv3.ui.common.FormPair
import com.obrevik.posv3.ui.common.FormRadios
import com.obrevik.posv3.ui.common.FormRow
import com.obrevik.posv3.ui.common.FormText
import com.obrevik.posv3.ui.common.ModuleWords
import com.obrevik.posv3.ui.common.Option

/**
 * Shorthand used by every label in this file; it returns whatever ModuleWords.l gives for the key.
 */
internal fun l(key: String): String = ModuleWords.l(key)

/** Turns value/label-key choices into options with localized labels. */
private fun labelled(choices: List<LabelledChoice>): List<Option<String>> =
    choices.map { Option(it.value, l(it.labelKey)) }

/**
 * The add/update supplier form, rendered through the shared [FormHost] wizard.
 * Five steps: company / category / agency; name / gender / email / phone;
 * address 1 / 2 / city / state / zip / country; comments + account + tax ID;
 * and the BIR supplier tab (payee type, VAT status, ATC, registered
 * name / address / zip).
 */

@Composable
internal fun SupplierEditor(
    e: SupplierEditorState,
    open: Boolean,
    onSave: () -> Unit,
    onClose: () -> Unit,
) {
    // A null supplierId marks a new record; this flag picks the title and also gates the one-time
    // autofocus in the company step.
    val adding = e.form.supplierId == null
    // A new supplier gets the plain title; an update appends the opened supplier's name.
    val title = l(if (adding) "suppliers_new" else "suppliers_update") +
        if (!adding && e.openedName.isNotEmpty()) ": ${e.openedName}" else ""
    // The submit button is enabled only while e.saving is false, so a save already in progress
    // cannot be started again from the button; the trailing lambda receives the current step
    // index.
    FormHost(
        open,
        title,
        onClose,
        l("common_fields_required_message"),
        e.steps,
        e.errors,
        FormButton(l("common_submit"), Icons.Filled.Save, !e.saving, "SupplierSave") { onSave() },
        tag = "SupplierForm",
    ) { step ->
        when (step) {
            // Indices 0 to 3 map to fixed sections in order, and any other index, 4 or beyond,
            // shows the BIR section.
            0 -> CompanySection(e, adding, onSave)
            1 -> ContactSection(e, onSave)
            2 -> AddressSection(e, onSave)
            3 -> MoreSection(e, onSave)
            else -> BirSection(e, onSave)
        }
    }
}

/** Company name, category and agency name. */
@Composable
private fun CompanySection(e: SupplierEditorState, adding: Boolean, enter: () -> Unit) {
    // A new supplier gets the company field focused once.
    val focus = remember { FocusRequester() }
    // The focusRequester modifier ties this field to the requester that the LaunchedEffect at the
    // end of this step uses.
    FormText(
        ModuleWords.required(l("suppliers_company_name")),
        e.company,
        { e.company = it },
        Modifier.fillMaxWidth().focusRequester(focus),
        e.error("company_name"),
        onImeAction = enter,
        testTag = "SupplierCompanyBox",
    )
    // Category options come from form.categories, and each label key is localized through
    // labelled.
    FormChoice(
        ModuleWords.required(l("suppliers_category")),
        labelled(e.form.categories),
        e.category,
        { e.category = it },
        error = e.error("category"),
        testTag = "SupplierCategoryBox",
    )
    FormText(
        l("suppliers_agency_name"),
        e.agency,
        { e.agency = it },
        error = e.error("agency_name"),
        onImeAction = enter,
        testTag = "SupplierAgencyBox",
    )
    // Keyed on adding, so it runs on first composition and again only if adding changes. Because
    // e.focused lives in the shared state, returning to step 0 does not refocus the field. The
    // flag is set before requestFocus, so a failed request is not retried, and runCatching absorbs
    // the exception that requestFocus throws when the requester is not yet attached.
    LaunchedEffect(adding) {
        if (adding && !e.focused) {
            e.focused = true
            runCatching { focus.requestFocus() }
        }
    }
}

/** First/last name pair, gender radios, email and phone. */
@Composable
private fun ContactSection(e: SupplierEditorState, enter: () -> Unit) {
    // FormPair hands each lambda a modifier m for its slot, and passing m to the field is what
    // sizes the two names side by side.
    FormPair(
        { m ->
            FormText(
                ModuleWords.required(l("common_first_name")),
                e.firstName,
                { e.firstName = it },
                m,
                e.error("first_name"),
                onImeAction = enter,
                testTag = "SupplierFirstNameBox",
            )
        },
        { m ->
            FormText(
                ModuleWords.required(l("common_last_name")),
                e.lastName,
                { e.lastName = it },
                m,
                e.error("last_name"),
                onImeAction = enter,
                testTag = "SupplierLastNameBox",
            )
        },
    )
    // Gender has no error key and no keyboard action, so it never shows a validation message here.
    FormRadios(
        l("common_gender"),
        labelled(e.form.genders),
        e.gender,
        { e.gender = it },
        testTag = "SupplierGenderGroup",
    )
    // The email and phone fields only change the keyboard type; nothing in this file checks their
    // format.
    FormText(
        l("common_email"),
        e.email,
        { e.email = it },
        error = e.error("email"),
        keyboard = KeyboardType.Email,
        onImeAction = enter,
        testTag = "SupplierEmailBox",
    )
    FormText(
        l("common_phone_number"),
        e.phone,
        { e.phone = it },
        error = e.error("phone_number"),
        keyboard = KeyboardType.Phone,
        onImeAction = enter,
        testTag = "SupplierPhoneBox",
    )
}

/** Address 1/2, city/state pair, zip/country row. */
@Composable
private fun AddressSection(e: SupplierEditorState, enter: () -> Unit) {
    FormText(
        l("common_address_1"),
        e.address1,
        { e.address1 = it },
        error = e.error("address_1"),
        onImeAction = enter,
        testTag = "SupplierAddress1Box",
    )
    FormText(
        l("common_address_2"),
        e.address2,
        { e.address2 = it },
        error = e.error("address_2"),
        onImeAction = enter,
        testTag = "SupplierAddress2Box",
    )
    FormPair(
        { m ->
            FormText(
                l("common_city"),
                e.city,
                { e.city = it },
                m,
                error = e.error("city"),
                onImeAction = enter,
                testTag = "SupplierCityBox",
            )
        },
        { m ->
            FormText(
                l("common_state"),
                e.state,
                { e.state = it },
                m,
                error = e.error("state"),
                onImeAction = enter,
                testTag = "SupplierStateBox",
            )
        },
    )
    // Zip takes weight 1f and country 2f, so country gets two thirds of the row width and zip one
    // third.
    FormRow {
        FormText(
            l("common_zip"),
            e.zip,
            { e.zip = it },
            Modifier.weight(1f),
            error = e.error("zip"),
            onImeAction = enter,
            testTag = "SupplierZipBox",
        )
        FormText(
            l("common_country"),
            e.country,
            { e.country = it },
            Modifier.weight(2f),
            error = e.error("country"),
            onImeAction = enter,
            testTag = "SupplierCountryBox",
        )
    }
}

/** Comments, account number and tax ID. */
@Composable
private fun MoreSection(e: SupplierEditorState, enter: () -> Unit) {
    // This field spans four lines and, unlike the other text fields in this file, has no
    // onImeAction, so Enter here does not call onSave.
    FormText(
        l("common_comments"),
        e.comments,
        { e.comments = it },
        error = e.error("comments"),
        lines = 4,
        testTag = "SupplierCommentsBox",
    )
    // The error key account_number differs from the state property account, so a renamed key would
    // stop the message from showing.
    FormText(
        l("suppliers_account_number"),
        e.account,
        { e.account = it },
        error = e.error("account_number"),
        onImeAction = enter,
        testTag = "SupplierAccountBox",
    )
    FormText(
        l("suppliers_tax_id"),
        e.taxId,
        { e.taxId = it },
        error = e.error("tax_id"),
        onImeAction = enter,
        testTag = "SupplierTaxIdBox",
    )
}

/**
 * The BIR supplier tab: payee type, VAT status, ATC code and the
 * registered name / address / zip.
 */
@Composable
private fun BirSection(e: SupplierEditorState, enter: () -> Unit) {
    // The choice lists for this tab all come from the form data loaded into e.form.
    val f = e.form
    // This note is shown above the tab's fields.
    FormNote(l("rpos_bir_supplier_help"))
    FormChoice(
        l("rpos_bir_supplier_payee_type"),
        labelled(f.payeeTypes),
        e.payeeType,
        { e.payeeType = it },
        error = e.error("bir_payee_type"),
        testTag = "SupplierPayeeBox",
    )
    FormChoice(
        l("rpos_bir_supplier_vat_status"),
        labelled(f.vatStatuses),
        e.vatStatus,
        { e.vatStatus = it },
        error = e.error("bir_vat_status"),
        testTag = "SupplierVatBox",
    )
    // A "none" entry first, then each code with its rate, kind and payee.
    FormChoice(
        l("rpos_bir_supplier_atc"),
        listOf(Option("", l("rpos_bir_supplier_atc_none"))) +
            f.atcCodes.map {
                // Each option keeps the bare code as its value and builds a display label from the
                // code, rate text, localized kind and localized payee; for example, a code Q with
                // rate text 2% reads "Q · 2% · <kind> · <payee>". The list is searchable, and its
                // "none" entry is always first.
                Option(
                    it.code,
                    "${it.code} · ${it.rateText} · ${l(it.kindKey)} · " +
                        l(it.payeeKey),
                )
            },
        e.atc,
        { e.atc = it },
        error = e.error("bir_atc"),
        testTag = "SupplierAtcBox",
        searchable = true,
    )
    // The registered name and address fields each show a localized help line below the input.
    FormText(
        l("rpos_bir_supplier_registered_name"),
        e.registeredName,
        { e.registeredName = it },
        error = e.error("bir_registered_name"),
        onImeAction = enter,
        testTag = "SupplierRegisteredNameBox",
        help = l("rpos_bir_supplier_registered_name_help"),
    )
    FormText(
        l("rpos_bir_supplier_registered_address"),
        e.registeredAddress,
        { e.registeredAddress = it },
        error = e.error("bir_registered_address"),
        onImeAction = enter,
        testTag = "SupplierRegisteredAddressBox",
        help = l("rpos_bir_supplier_registered_address_help"),
    )
    // The numeric keyboard and maxLength 4 limit input to four characters; a fifth typed character
    // is not accepted.
    FormText(
        l("rpos_bir_supplier_zip"),
        e.birZip,
        { e.birZip = it },
        error = e.error("bir_zip"),
        keyboard = KeyboardType.Number,
        maxLength = 4,
        onImeAction = enter,
        testTag = "SupplierRegisteredZipBox",
    )
}
