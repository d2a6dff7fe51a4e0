package com.obrevik.posv3.ui.cashups

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.obrevik.pos.core.DrawerForm
import com.obrevik.pos.core.DrawerMoveFields
import com.obrevik.pos.core.FormError
import com.obrevik.pos.core.Toast
import com.obrevik.posv3.ui.common.FormErrors
import com.obrevik.posv3.ui.common.ModuleWords

/** The cash-drawer move editor. Each drawn form re-seeds the typed fields,
 *  the field words and the open correction. */
class DrawerEditorState(first: DrawerForm) {

    var form by mutableStateOf(first)
        private set

    /** The direction toggle: "in" or "out". */
    var direction by mutableStateOf("in")

    /** The typed amount. */
    var amount by mutableStateOf("")

    /** The reason key from [DrawerReasons]. */
    var reason by mutableStateOf("fund")

    /** Free text for the move. */
    var note by mutableStateOf("")

    var saving by mutableStateOf(false)

    /** The amount field's word. */
    var amountError by mutableStateOf<String?>(null)
        private set

    /** The note field's word. */
    var noteError by mutableStateOf<String?>(null)
        private set

    /** A form-level word, under the section title. */
    var alert by mutableStateOf<String?>(null)
        private set

    /** The screen toast for a drawer post. */
    var toast by mutableStateOf<DrawerToast?>(null)

    /** One-shot errors. */
    var problem by mutableStateOf<FormErrors?>(null)

    /** The move whose correction is open. */
    var voiding by mutableStateOf<Long?>(null)

    /** Per-move correction text, keyed by moveId. */
    val voidTyped: SnapshotStateMap<Long, String> = mutableStateMapOf<Long, String>()

    /** Per-move correction words from the form's "void_" errors. */
    var voidErrors by mutableStateOf<Map<Long, String>>(emptyMap())
        private set

    /** A cash-up is open — the form is live. */
    val open get() = form.cashupId != null

    init {
        draw(first, null)
    }

    /** Take on a form — server state seeds and re-seeds everything.
     *  [info] marks a non-bad outcome for the toast. */
    fun draw(drawn: DrawerForm, said: Toast?, info: Boolean = false) {
        form = drawn
        // Anything but "out", including an empty or unknown value, shows as "in".
        direction = if (drawn.direction == "out") "out" else "in"
        amount = drawn.amount
        // A reason not in [DrawerReasons] falls back to "other".
        reason = DrawerReasons.firstOrNull { it.first == drawn.reason }?.first ?: "other"
        note = drawn.note

        // Only the first error for each field is shown.
        amountError = drawn.errors.wordFor("amount")
        noteError = drawn.errors.wordFor("note")
        // Errors on the "_" field belong to the whole form, not to one input.
        alert = drawn.errors.wordFor("_")

        // Re-open the correction for the moves the errors named, and re-seed the words.
        voidErrors = drawn.errors
            .filter { it.field.startsWith("void_") }
            .mapNotNull { e -> e.field.removePrefix("void_").toLongOrNull()?.let { it to ModuleWords.worded(e.key, e.args) } }
            .toMap()
        // Ids after "void_" that are not numbers are dropped, and a repeated id keeps its last
        // word. The first named move opens. With no void errors, the open correction stays as it
        // was.
        voidErrors.keys.firstOrNull()?.let { voiding = it }
        // This runs after the re-open, so a correction on a move that is missing from the form or
        // already voided is closed either way.
        if (voiding?.let { id -> drawn.moves.none { it.moveId == id && !it.voided } } == true) voiding = null

        // Without a message, the earlier toast stays. Each new toast is a fresh instance.
        if (said != null) toast = DrawerToast(ModuleWords.said(said.parts), info = info)
    }

    /** First server error for a field, as the form word. */
    private fun List<FormError>.wordFor(field: String): String? =
        firstOrNull { it.field == field }?.let { ModuleWords.worded(it.key, it.args) }

    fun typed() = DrawerMoveFields(
        direction = direction, amount = amount, reason = reason, note = note,
    )
}
