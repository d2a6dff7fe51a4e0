package com.obrevik.posv3.ui.cashups

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.obrevik.pos.core.FormError
import com.obrevik.pos.core.OpeningForm
import com.obrevik.posv3.ui.common.FormErrors
import com.obrevik.posv3.ui.common.ModuleWords

/** The opening-float editor: one [OpeningForm] seeds the float field and
 *  the error words, and each post-back form seeds them again. */
class OpeningEditorState(first: OpeningForm) {

    var form by mutableStateOf(first)
        private set

    /** The float field. */
    var amount by mutableStateOf("")

    /** A save is in flight. */
    var saving by mutableStateOf(false)

    /** The save-error section. */
    var errors by mutableStateOf<FormErrors?>(null)

    /** The field's word. */
    var amountError by mutableStateOf<String?>(null)
        private set

    /** Bumped when an error lands on the field: the caller owes the field a focus. */
    var focusAsk by mutableStateOf(0)
        private set

    init {
        draw(first)
    }

    /** Load a form: the field takes the server's `amountText`. */
    fun draw(drawn: OpeningForm) {
        form = drawn
        // Each draw replaces the typed float with the server's text.
        amount = drawn.amountText
        showErrors(drawn.errors)
    }

    /** Seed the save-error section + field word from a batch. */
    private fun showErrors(errors: List<FormError>) {
        // Only the first "open_amount_cash" error becomes the field word.
        val e = errors.firstOrNull { it.field == "open_amount_cash" }
        amountError = e?.let { ModuleWords.worded(it.key, it.args) }
        // The section lists every error, the field's included, and shows repeated words once.
        val rows = errors.map { ModuleWords.worded(it.key, it.args) }.distinct()
        this.errors = if (rows.isNotEmpty()) {
            FormErrors(l("cashups_error_adding_updating"), rows)
        } else {
            null
        }
        // This is a counter, not a flag, so the same error landing twice still asks for focus.
        if (e != null) focusAsk++
    }

    /**
     * The branch name follows " · " only when it is non-empty, so a blank branch leaves no
     * dangling separator.
     */
    val title get() = if (form.branchName.isEmpty()) {
        l("rpos_cashups_shift", form.shift.toString())
    } else {
        l("rpos_cashups_shift", form.shift.toString()) + " · " + form.branchName
    }
}
