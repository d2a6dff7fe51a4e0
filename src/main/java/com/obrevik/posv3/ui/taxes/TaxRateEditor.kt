/*
 * Renders the create-or-update sheet for a tax rate, reading option lists from `e.form` and
 * writing each pick or typed value straight back into the mutable editor state `e`. The caller
 * owns saving and closing through `onSave` and `onClose`. Field errors are looked up with
 * `e.error` under field keys that differ from the label keys. A launched effect moves focus to the
 * rate field once the sheet is ready.
 */
package com.obrevik.posv3.ui.taxes

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.obrevik.pos.core.Choice
import com.obrevik.posv3.ui.localBrand
import com.obrevik.posv3.ui.common.FormAmount
import com.obrevik.posv3.ui.common.FormButton
import com.obrevik.posv3.ui.common.FormChoice
import com.obrevik.posv3.ui.common.FormHost
import com.obrevik.posv3.ui.common.FormRow
import com.obrevik.posv3.ui.common.ModuleWords
import com.obrevik.posv3.ui.common.Option


/** Maps each choice to the shared [Option] model; a blank name falls back to a dash. */
private fun choices(list: List<Choice>): List<Option<String>> =
    list.map { Option(it.value, it.name.ifBlank { "—" }) }

/**
 * Tax rate editor sheet: tax code, category, jurisdiction, rate (%) and rounding, with errors
 * shown under the fields.
 */
@Composable
fun TaxRateEditor(
    e: TaxRateEditorState,
    open: Boolean,
    onSave: () -> Unit,
    onClose: () -> Unit,
) {
    // A null `taxRateId` is what marks the sheet as creating a new rate; it picks both the title
    // and the autofocus rule below.
    val form = e.form
    val brand = localBrand.current
    // `remember` keeps one requester across recompositions, so the effect below asks focus of the
    // same requester the rate field is attached to.
    val rateFocus = remember { FocusRequester() }

    // Save is disabled while `e.saving` is true, so a second tap cannot start another save until
    // the first one ends.
    FormHost(
        open = open,
        title = l(if (form.taxRateId == null) "taxes_new" else "taxes_update"),
        onDismiss = onClose,
        errors = e.errors,
        save = FormButton(l("common_submit"), Icons.Filled.Save, enabled = !e.saving, testTag = "TaxRateSave", action = { onSave() }),
        testTag = "TaxRateForm",
    ) {
        // Each choice passes the current value in and assigns the user's pick back to `e`; the
        // error key here is `rate_tax_code_id`, not the label key.
        FormChoice(
            l("taxes_tax_code"),
            choices(form.codes),
            e.code,
            { e.code = it },
            error = e.error("rate_tax_code_id"),
            testTag = "TaxRateCodeBox",
        )
        FormChoice(
            l("taxes_tax_category"),
            choices(form.categories),
            e.category,
            { e.category = it },
            error = e.error("rate_tax_category_id"),
            testTag = "TaxRateCategoryBox",
        )
        FormChoice(
            l("taxes_tax_jurisdiction"),
            choices(form.jurisdictions),
            e.jurisdiction,
            { e.jurisdiction = it },
            error = e.error("rate_jurisdiction_id"),
            testTag = "TaxRateJurisdictionBox",
        )
        // The rate field's `action` is `onSave` too, so its keyboard action saves without going
        // through the button.
        FormRow {
            // The rate is a percentage, hence the trailing "%".
            FormAmount(
                l("taxes_tax_rate"),
                e.rate,
                { e.rate = it },
                modifier = Modifier
                    .width(200.dp)
                    .focusRequester(rateFocus),
                error = e.error("tax_rate"),
                action = onSave,
                testTag = "TaxRateBox",
            )
            // The sign is aligned to the top of the row and pushed 22dp down rather than centred
            // against the field.
            Text("%", color = brand.ink, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium,
                modifier = Modifier.align(Alignment.Top).padding(top = 22.dp))
        }
        // Unlike the three choices above, rounding labels come from `l(it.labelKey)` and get no
        // dash fallback for blank names.
        FormChoice(
            l("taxes_tax_rounding"),
            form.rounding.map { Option(it.value, l(it.labelKey)) },
            e.rounding,
            { e.rounding = it },
            error = e.error("tax_rounding_code"),
            testTag = "TaxRateRoundingBox",
        )

        // Focuses the rate for a new tax rate, or once the sheet has been drawn more than once;
        // relaunches whenever `e.drawn` changes. A failed focus request is ignored.
        LaunchedEffect(e, e.drawn) {
            // For example, editing an existing rate with `e.drawn` at 1 gives no focus, but the
            // relaunch when it becomes 2 focuses the rate.
            if (form.taxRateId == null || e.drawn > 1) {
                runCatching { rateFocus.requestFocus() }
            }
        }
    }
}
