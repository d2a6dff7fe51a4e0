/*
 * Renders a form for creating or updating a gift card, reading its flags from the state's form and
 * writing typed text back into the state object. FormHost wraps three field groups (customer, card
 * number, card value) plus a save button that is disabled while saving; each field's done or
 * action callback also calls onSave. Field errors are looked up on the state by string keys. For a
 * new card, the customer box gets initial focus once.
 */
package com.obrevik.posv3.ui.giftcards

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Save
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.obrevik.posv3.Words
import com.obrevik.posv3.ui.common.FormAmount
import com.obrevik.posv3.ui.common.FormButton
import com.obrevik.posv3.ui.common.FormHost
import com.obrevik.posv3.ui.common.FormNote
import com.obrevik.posv3.ui.common.FormSuggest
import com.obrevik.posv3.ui.common.FormText
import com.obrevik.posv3.ui.common.LocalTablet
import com.obrevik.posv3.ui.common.ModuleWords
import com.obrevik.posv3.ui.common.Option

/// Looks up a module string by key.
internal fun localize(key: String): String = ModuleWords.l(key)

/// Gift card editor form: customer, card number and card value.
@Composable
fun GiftcardEditor(
    e: GiftcardEditorState,
    open: Boolean,
    /// Customer suggestions for the typed text.
    suggest: suspend (String) -> List<Option<String>>,
    onSave: () -> Unit,
    onClose: () -> Unit,
) {
    val f = e.form
    // A null giftcardId means the form creates a card; this flag picks the title, shows the number
    // note and triggers initial focus.
    val isNew = f.giftcardId == null
    // remember keeps one FocusRequester across recompositions, so the effect at the end targets
    // the same requester that is attached to the customer box.
    val firstFocus = remember { FocusRequester() }
    FormHost(
        open = open,
        title = localize(if (isNew) "giftcards_new" else "giftcards_update"),
        onClose = onClose,
        requiredNote = localize("common_fields_required_message"),
        error = e.errors,
        action = FormButton(localize("common_submit"), Icons.Filled.Save, enabled = !e.saving, testTag = "GiftcardSave", onClick = { onSave() }),
        testTag = "GiftcardForm",
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            // Typing and picking a suggestion go to separate state methods, and canAdd follows
            // canSuggest.
            FormSuggest(
                label = localize("giftcards_person_id"), value = e.customer,
                onValueChange = e::customerTyped, suggest = suggest, onPicked = e::customerPicked,
                modifier = Modifier.fillMaxWidth().focusRequester(firstFocus),
                error = e.error("person_name"),
                canAdd = f.canSuggest,
                buildAddLabel = { Words.t("no_customers_match", it) },
                addIcon = Icons.Filled.Person, onAction = onSave,
                testTag = "GiftcardCustomerBox",
            )
            // The note appears only when suggestions are switched off for this form.
            if (!f.canSuggest) FormNote(
                note = Words.t("gc_customer_no_suggest"),
                modifier = Modifier.padding(horizontal = 4.dp).testTag("GiftcardCustomerNote"),
            )
        }
        // Card number: numeric keyboard only when series numbering is on.
        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            // The asterisk and the numeric keyboard both depend on series, so a form without
            // series numbering gets a plain text field with no required mark.
            FormText(
                label = localize("giftcards_giftcard_number") + if (f.series) " *" else "",
                value = e.number, onValueChange = { e.number = it }, error = e.error("giftcard_number"),
                keyboard = if (f.series) KeyboardType.Number else KeyboardType.Text,
                onDone = onSave,
                testTag = "GiftcardNumberBox",
            )
            // The note needs both conditions: series numbering off and a new card. An existing
            // card never shows it.
            if (!f.series && isNew) FormNote(
                note = Words.t("gc_number_random"),
                modifier = Modifier.padding(horizontal = 4.dp),
            )
        }
        // Card value in the form's currency.
        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            // The currency symbol is trimmed before it goes in the parentheses, so a symbol of "
            // kr " is shown as "(kr)". On tablets the field is capped at 300dp wide.
            FormAmount(
                label = ModuleWords.required(localize("giftcards_card_value") + " (${f.currencySymbol.trim()})"), value = e.value,
                onValueChange = { e.value = it },
                modifier = if (LocalTablet.current) Modifier.widthIn(max = 300.dp).fillMaxWidth() else Modifier.fillMaxWidth(),
                error = e.error("giftcard_amount"),
                onDone = onSave,
                testTag = "GiftcardValueBox",
            )
            // Unlike the other notes, this one is always shown.
            FormNote(
                note = Words.t("gc_value_is_balance"),
                modifier = Modifier.padding(horizontal = 4.dp),
            )
        }
        // Keyed on the card id, so the effect reruns when a different card is loaded. The state's
        // focused flag limits the focus request to once per state. runCatching absorbs any
        // exception from requestFocus.
        LaunchedEffect(f.giftcardId, isNew) { if (isNew && !e.focused) { e.focused = true; runCatching { firstFocus.requestFocus() } } }
    }
}
