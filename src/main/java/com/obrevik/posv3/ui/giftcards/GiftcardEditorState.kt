package com.obrevik.posv3.ui.giftcards

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import com.obrevik.pos.core.FormError
import com.obrevik.pos.core.GiftcardFields
import com.obrevik.pos.core.GiftcardForm
import com.obrevik.posv3.ui.common.FormErrors
import com.obrevik.posv3.ui.common.ModuleWords
import com.obrevik.posv3.ui.common.Option

/** The open form's fields + pending + errors. */
class GiftcardEditorState(first: GiftcardForm) {
    var form by mutableStateOf(first)
        private set
    var customer by mutableStateOf(""); private set
    var personId by mutableStateOf(""); private set
    var number by mutableStateOf("")
    var value by mutableStateOf("")
    /**
     * Plain var, not Compose state, so changing it never triggers recomposition.
     */
    var focused = false
    var saving by mutableStateOf(false)
    var errors by mutableStateOf<FormErrors?>(null)
    var fieldErrors by mutableStateOf<Map<String, String>>(emptyMap()); private set

    init {
        draw(first)
    }

    /** Adopt fresh field values from the core (after open / a failed submit). */
    fun draw(drawn: GiftcardForm) {
        form = drawn
        customer = drawn.fields.personName
        personId = drawn.fields.personId
        number = drawn.fields.giftcardNumber
        value = drawn.fields.giftcardAmount
        // Replaces earlier errors, so a draw with no errors clears them.
        showErrors(drawn.errors)
    }

    /** The server's problems, matched to the field they are about where the field
     *  is on this form; the first problem per field wins. */
    private fun showErrors(themErrors: List<FormError>) {
        // Only problems naming a field in fields get an inline message, and a second problem on
        // the same field is dropped. Every problem still reaches the banner.
        fieldErrors = themErrors
            .filter { it.field in fields }
            .distinctBy { it.field }
            .associate { it.field to ModuleWords.worded(it.key, it.args) }
        // Null when there are no problems, so the banner disappears. Repeated wordings show once.
        errors = themErrors
            .map { ModuleWords.worded(it.key, it.args) }
            .distinct()
            .takeIf { it.isNotEmpty() }
            ?.let { FormErrors(localize("giftcards_error_adding_updating"), it) }
    }

    /**
     * Null when the field has no problem.
     */
    fun error(field: String): String? = fieldErrors[field]

    fun customerTyped(text: String) {
        // Non-blank text leaves the earlier personId in place.
        customer = text
        // Clearing the text detaches the chosen customer.
        if (text.trim().isEmpty()) personId = ""
    }

    fun customerPicked(choice: Option<String>) {
        customer = choice.label
        personId = choice.value
    }

    /** Every field, exactly as it stands now. */
    fun typed(): GiftcardFields = GiftcardFields(
        personName = customer,
        personId = personId,
        giftcardNumber = number,
        giftcardAmount = value,
    )

    companion object {
        /** Every field this form can be told is wrong. */
        val fields = setOf("person_name", "giftcard_number", "giftcard_amount")
    }
}
