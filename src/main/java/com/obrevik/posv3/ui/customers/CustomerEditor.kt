/*
 * Renders the customer add/edit form: FormHost draws the shell, and the section index it passes in
 * selects one of four section composables. All four read and write the same CustomerEditorState.
 * Every editable field writes straight into a mutable property of that state, or through one of
 * its helpers. Each field's error comes from state.error with a snake_case field key. Whether the
 * form is creating is derived from form.personId being null, which sets the title and the one-time
 * first-name focus. Saving belongs to the caller: the save button and many single-line fields' IME
 * action call onSave.
 */
package com.obrevik.posv3.ui.customers

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Save
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.obrevik.posv3.Words
import com.obrevik.posv3.ui.LocalBrand
import com.obrevik.posv3.ui.common.FormButton
import com.obrevik.posv3.ui.common.FormChoice
import com.obrevik.posv3.ui.common.FormHost
import com.obrevik.posv3.ui.common.FormNote
import com.obrevik.posv3.ui.common.FormPair
import com.obrevik.posv3.ui.common.FormRadios
import com.obrevik.posv3.ui.common.FormRow
import com.obrevik.posv3.ui.common.FormShown
import com.obrevik.posv3.ui.common.FormSuggest
import com.obrevik.posv3.ui.common.FormSwitch
import com.obrevik.posv3.ui.common.FormText
import com.obrevik.posv3.ui.common.ModuleWords
import com.obrevik.posv3.ui.common.Option

/**
 * Looks up a display string by key through ModuleWords.l. Every label in this file goes through
 * it, directly or wrapped in ModuleWords.required, except the discount code help note, which uses
 * Words.t.
 */
internal fun localize(key: String): String = ModuleWords.l(key)

/**
 * Customer add/edit form with four steps:
 * - **Person** — consent, first and last name, gender, email and phone.
 * - **Address** — street, city, state, ZIP, country, comments.
 * - **Discount** — discount type, discount code and discount, company, account number,
 *   tax id, rewards package and points, taxable switch, tax code and the date/employee
 *   read-outs.
 * - **Statistics** — sale figures, when the customer has any.
 */
@Composable
fun CustomerEditor(
    e: CustomerEditorState,
    open: Boolean,
    onSave: () -> Unit,
    onClose: () -> Unit,
) {
    // The form data object, holding personId, code and package lists, feature flags and read-only
    // figures; the user's edits live as properties on e itself.
    val key = e.form
    // A null personId means a new customer. The title is then the "customers_new" text with no
    // suffix. For an existing customer with a non-empty openedName, ": " plus that name is
    // appended to the update title; an empty openedName leaves the bare update title.
    val create = key.personId == null
    // The save button is enabled only while e.saving is false, so taps during a save do nothing.
    // Steps and errors come from the state, and the content lambda receives the index of the
    // section to draw.
    FormHost(
        open = open,
        title = localize(if (create) "customers_new" else "customers_update") +
            if (create || e.openedName.isEmpty()) "" else ": ${e.openedName}",
        onClose = onClose,
        note = localize("common_fields_required_message"),
        steps = e.steps,
        errors = e.errors,
        save = FormButton(
            label = localize("common_submit"),
            icon = Icons.Filled.Save,
            enabled = !e.saving,
            description = "CustomerSave",
            onClick = { onSave() },
        ),
        testTag = "CustomerForm",
    ) { section ->
        when (section) {
            // Indexes 0 to 2 map to their sections; any other index falls through to StatsSection.
            0 -> PersonSection(e, create, onSave)
            1 -> AddressSection(e, onSave)
            2 -> DiscountSection(e, onSave)
            else -> StatsSection(e)
        }
    }
}

// region Person

/** Consent, first and last name side by side, gender, then email and phone. */
@Composable
private fun PersonSection(state: CustomerEditorState, create: Boolean, onSave: () -> Unit) {
    // Remembered so the same requester attached to the first-name field is the one the
    // LaunchedEffect below asks for focus.
    val firstName = remember { FocusRequester() }
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // The consent toggle is a required switch.
        FormSwitch(
            label = ModuleWords.required(localize("customers_consent")),
            value = state.consent,
            onChange = { state.consent = it },
            description = "CustomerConsent",
        )
        // The consent error is drawn as its own text beneath the switch, in the brand danger
        // colour, and only when state.error returns non-null for "consent".
        state.error("consent")?.let {
            Text(
                text = it,
                modifier = Modifier.testTag("CustomerConsentError"),
                color = LocalBrand.current.danger,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
    // FormPair hands each side a modifier m; the left side chains focusRequester onto m rather
    // than replacing it, keeping the pair's layout.
    FormPair(
        left = { m ->
            FormText(
                label = ModuleWords.required(localize("common_first_name")),
                value = state.firstName,
                onChange = { state.firstName = it },
                modifier = m.focusRequester(firstName),
                error = state.error("first_name"),
                onImeAction = onSave,
                description = "CustomerFirstName",
            )
        },
        right = { m ->
            FormText(
                label = ModuleWords.required(localize("common_last_name")),
                value = state.lastName,
                onChange = { state.lastName = it },
                modifier = m,
                error = state.error("last_name"),
                onImeAction = onSave,
                description = "CustomerLastName",
            )
        },
    )
    // Gender is stored as the option's string value: "1" for male, "0" for female.
    FormRadios(
        label = localize("common_gender"),
        options = listOf(
            Option("1", localize("common_gender_male")),
            Option("0", localize("common_gender_female")),
        ),
        value = state.gender,
        onPick = { state.gender = it },
        description = "CustomerGender",
    )
    // The Email keyboard type only shapes the on-screen keyboard; any check on the value comes
    // back through the "email" error key.
    FormText(
        label = localize("common_email"),
        value = state.email,
        onChange = { state.email = it },
        keyboard = KeyboardType.Email,
        error = state.error("email"),
        onImeAction = onSave,
        description = "CustomerEmail",
    )
    FormText(
        label = localize("common_phone_number"),
        value = state.phone,
        onChange = { state.phone = it },
        keyboard = KeyboardType.Phone,
        error = state.error("phone_number"),
        onImeAction = onSave,
        description = "CustomerPhone",
    )
    // Focus the first name once for a new customer.
    LaunchedEffect(create) {
        // focused is kept on the state, not in composition, so leaving and re-entering this step
        // does not refocus. The effect is keyed on create and runs again only if that changes.
        // runCatching stops a failed request, such as one made before the field is attached, from
        // crashing. Because focused is set first, a failed request is not retried.
        if (create && !state.focused) {
            state.focused = true
            runCatching { firstName.requestFocus() }
        }
    }
}

// endregion

// region Address

/** Street lines, city/state, ZIP/country and comments. */
@Composable
private fun AddressSection(state: CustomerEditorState, onSave: () -> Unit) {
    // Each address field writes its own state property and shows the error stored under the
    // matching snake_case key.
    FormText(
        label = localize("common_address_1"),
        value = state.address1,
        onChange = { state.address1 = it },
        error = state.error("address_1"),
        onImeAction = onSave,
        description = "CustomerAddress1",
    )
    FormText(
        label = localize("common_address_2"),
        value = state.address2,
        onChange = { state.address2 = it },
        error = state.error("address_2"),
        onImeAction = onSave,
        description = "CustomerAddress2",
    )
    FormPair(
        left = { m ->
            FormText(
                label = localize("common_city"),
                value = state.city,
                onChange = { state.city = it },
                modifier = m,
                error = state.error("city"),
                onImeAction = onSave,
                description = "CustomerCity",
            )
        },
        right = { m ->
            FormText(
                label = localize("common_state"),
                value = state.state,
                onChange = { state.state = it },
                modifier = m,
                error = state.error("state"),
                onImeAction = onSave,
                description = "CustomerState",
            )
        },
    )
    FormPair(
        left = { m ->
            FormText(
                label = localize("common_zip"),
                value = state.zip,
                onChange = { state.zip = it },
                modifier = m,
                error = state.error("zip"),
                onImeAction = onSave,
                description = "CustomerZip",
            )
        },
        right = { m ->
            FormText(
                label = localize("common_country"),
                value = state.country,
                onChange = { state.country = it },
                modifier = m,
                error = state.error("country"),
                onImeAction = onSave,
                description = "CustomerCountry",
            )
        },
    )
    // Comments is a four-line field with no onImeAction, so the keyboard action here never
    // triggers a save.
    FormText(
        label = localize("common_comments"),
        value = state.comments,
        onChange = { state.comments = it },
        lines = 4,
        error = state.error("comments"),
        description = "CustomerComments",
    )
}

// endregion

// region Discount

/**
 * Discount type, discount code and discount, company, account number and tax id, the
 * rewards package when rewards are on, the taxable switch, the tax code when destination
 * tax is on, and the date/employee read-outs.
 */
@Composable
private fun DiscountSection(state: CustomerEditorState, onSave: () -> Unit) {
    val key = state.form
    // The discount type is "0" for percent and "1" for fixed. The fixed option receives
    // !state.fixedLocked as its third argument, so its availability follows that flag.
    FormRadios(
        label = localize("customers_discount_type"),
        options = listOf(
            Option("0", localize("customers_discount_percent")),
            Option("1", localize("customers_discount_fixed"), !state.fixedLocked),
        ),
        value = state.discountType,
        onPick = { state.discountType = it },
        description = "CustomerDiscountType",
    )
    // The discount code and its discount side by side, with a help note below.
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        FormRow {
            // The code takes two-thirds of the row (weight 2 against 1). A code with an empty
            // string is shown with the "items_none" label. Picking goes through state.chooseCode
            // instead of assigning state.code directly.
            FormChoice(
                label = localize("customers_discount_code"),
                options = key.discountCodes.map {
                    Option(it.code, if (it.code.isEmpty()) localize("items_none") else it.label)
                },
                value = state.code,
                onPick = { state.chooseCode(it) },
                modifier = Modifier.weight(2f),
                error = state.error("discount_code"),
                description = "CustomerDiscountCode",
                searchable = true,
            )
            // Read-only with a no-op onChange: the discount shown is whatever state.discount holds
            // and cannot be typed here.
            FormText(
                label = localize("customers_discount"),
                value = state.discount,
                onChange = {},
                modifier = Modifier.weight(1f),
                readOnly = true,
                numeric = true,
                error = state.error("discount"),
                description = "CustomerDiscount",
            )
        }
        // This help text comes from Words.t, not the module lookup used by the other labels.
        FormNote(
            text = Words.t("customers_code_help"),
            modifier = Modifier.padding(top = 4.dp),
        )
    }
    FormText(
        label = localize("customers_company_name"),
        value = state.company,
        onChange = { state.company = it },
        error = state.error("company_name"),
        onImeAction = onSave,
        description = "CustomerCompany",
    )
    FormPair(
        left = { m ->
            FormText(
                label = localize("customers_account_number"),
                value = state.account,
                onChange = { state.account = it },
                modifier = m,
                error = state.error("account_number"),
                onImeAction = onSave,
                description = "CustomerAccount",
            )
        },
        right = { m ->
            FormText(
                label = localize("customers_tax_id"),
                value = state.tin,
                onChange = { state.tin = it },
                modifier = m,
                error = state.error("tax_id"),
                onImeAction = onSave,
                description = "CustomerTin",
            )
        },
    )
    // Shown only when rewards are on. The package list always starts with an empty-value "none"
    // entry, followed by each package's value and name. Points are displayed from the form data
    // and cannot be edited.
    if (key.rewards) {
        FormRow {
            FormChoice(
                label = localize("rewards_package"),
                options = listOf(Option("", localize("items_none"))) +
                    key.packages.map { Option(it.value, it.name) },
                value = state.packageId,
                onPick = { state.packageId = it },
                modifier = Modifier.weight(2f),
                error = state.error("package_id"),
                description = "CustomerPackage",
            )
            FormShown(
                label = localize("customers_available_points"),
                value = key.points,
                modifier = Modifier.weight(1f),
                description = "CustomerPoints",
            )
        }
    }
    // The taxable switch is always shown; the tax code below appears only with destination tax.
    FormSwitch(
        label = localize("customers_taxable"),
        value = state.taxable,
        onChange = { state.taxable = it },
        description = "CustomerTaxable",
    )
    // Typed text goes through state.typeTaxCode rather than a direct assignment; suggestions are
    // the names of key.taxCodes.
    if (key.destinationTax) {
        FormSuggest(
            label = localize("customers_tax_code"),
            value = state.taxCodeName,
            onChange = { state.typeTaxCode(it) },
            suggestions = key.taxCodes.map { it.name },
            error = state.error("sales_tax_code_name"),
            onImeAction = onSave,
            description = "CustomerTaxCode",
        )
    }
    // Date and employee come from the form data, not the editable state, and are read-only with
    // no-op change handlers.
    FormPair(
        left = { m ->
            FormText(
                label = localize("customers_date"),
                value = key.dateText,
                onChange = {},
                modifier = m,
                readOnly = true,
                description = "CustomerDate",
            )
        },
        right = { m ->
            FormText(
                label = localize("customers_employee"),
                value = key.employee,
                onChange = {},
                modifier = m,
                readOnly = true,
                description = "CustomerEmployee",
            )
        },
    )
}

// endregion

// region Statistics

/** This customer's sale figures; shows nothing when the form has no stats. */
@Composable
private fun StatsSection(state: CustomerEditorState) {
    // With no stats the section returns before emitting anything, so the step is blank.
    val stats = state.form.stats ?: return
    // Money labels carry the currency symbol; quantity and average discount don't.
    val money = state.form.currencySymbol.trim()
    // The symbol is trimmed first, so a symbol of " € " gives a title of the localized text
    // followed by " (€)". A blank symbol leaves " ()".
    val title = { key: String -> localize(key) + " ($money)" }
    // Only the total/average pair sits inside this full-width tagged column. The max/min and
    // quantity/discount pairs are emitted after it, directly in the section.
    Column(
        modifier = Modifier.fillMaxWidth().testTag("CustomerStats"),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        FormPair(
            left = { m ->
                FormShown(title("customers_total"), stats.totalText, modifier = m, description = "CustomerStatsTotal")
            },
            right = { m ->
                FormShown(title("customers_average"), stats.averageText, modifier = m, description = "CustomerStatsAverage")
            },
        )
    }
    FormPair(
        left = { m ->
            FormShown(title("customers_max"), stats.maxText, modifier = m, description = "CustomerStatsMax")
        },
        right = { m ->
            FormShown(title("customers_min"), stats.minText, modifier = m, description = "CustomerStatsMin")
        },
    )
    // Quantity gets no unit. Average discount is labelled with " (%)" instead of the currency
    // symbol.
    FormPair(
        left = { m ->
            FormShown(localize("customers_quantity"), stats.quantityText, modifier = m, description = "CustomerStatsQuantity")
        },
        right = { m ->
            FormShown(localize("customers_avg_discount") + " (%)", stats.avgDiscountText, modifier = m, description = "CustomerStatsDiscount")
        },
    )
}

// endregion
