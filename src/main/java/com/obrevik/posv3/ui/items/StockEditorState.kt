package com.obrevik.posv3.ui.items

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.obrevik.pos.core.StockForm
import com.obrevik.posv3.ui.common.FormErrors
import com.obrevik.posv3.ui.common.ModuleWords
import com.obrevik.posv3.ui.common.Option
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * One open stock adjustment, held as the state of the sheet that shows it: the chosen
 * branch, the count, the delta, the reason, the note, and the validation errors.
 */
class StockEditorState(first: StockForm) {
    var form by mutableStateOf(first)
        private set

    /** Id of the chosen location. */
    var branch by mutableStateOf<Long?>(null)
    var now by mutableStateOf("")
    var change by mutableStateOf("")
    var reason by mutableStateOf("")
    var note by mutableStateOf("")
    var saving by mutableStateOf(false)
    var errors by mutableStateOf<FormErrors?>(null)
    var fieldErrors by mutableStateOf<Map<String, String>>(emptyMap())
        private set

    init {
        // Draw the first value through the same path every later one takes, so there is
        // exactly one place that turns a StockForm into what the sheet shows.
        draw(first)
    }

    /** Show [drawn], taking the branch, reason and note from it. */
    fun draw(drawn: StockForm) {
        form = drawn
        // Keep the form's location only while it is still among the form's locations.
        val stillHere = drawn.locations.find { it.locationId == drawn.locationId }
        // A location dropped from the list clears the choice to null rather than keeping a stale
        // id.
        branch = stillHere?.locationId
        now = drawn.quantityText
        change = drawn.change
        // The reason survives only if some group lists its code; otherwise it falls back to "",
        // the placeholder option.
        reason = drawn.reason.takeIf { r -> drawn.reasons.any { g -> g.reasons.any { it.code == r } } }.orEmpty()
        note = drawn.note
        // Errors are the verdict on THIS form; earlier ones are replaced. The first error
        // for a field wins.
        fieldErrors = LinkedHashMap<String, String>().apply {
            drawn.errors.forEach { putIfAbsent(it.field, ModuleWords.l(it.key, it.args)) }
        }
        // Messages are deduplicated across fields; with none, errors is null.
        errors = drawn.errors
            .map { ModuleWords.l(it.key, it.args) }.distinct()
            .takeIf { it.isNotEmpty() }
            ?.let { FormErrors(l("items_error_adding_updating"), it) }
    }

    /** Pick a location and show its quantity, or "0" when it is not listed. */
    fun chooseBranch(id: Long) {
        branch = id
        now = form.locations.firstOrNull { it.locationId == id }?.quantityText ?: "0"
    }

    fun step(by: Int) {
        // Blank or unparsable text counts as zero; commas are stripped, so "1,200" reads as 1200.
        val current = change.trim().replace(",", "").toBigDecimalOrNull() ?: BigDecimal.ZERO
        // Rounded half-up to three places, then trimmed: "+1.5" stepped by -2 gives -0.5.
        val next = current.add(BigDecimal(by)).setScale(3, RoundingMode.HALF_UP).stripTrailingZeros()
        // Only positive results get "+"; negatives carry "-" and zero shows as "0".
        val sign = if (next.signum() > 0) "+" else ""
        change = sign + next.toPlainString()
    }

    /** The form's grouped reasons, flattened into picker options: groups are headers. */
    fun reasons(): List<Option<String>> = buildList {
        add(Option("", l("rpos_items_reason_pick")))
        form.reasons.forEach { group ->
            add(Option("group:" + group.way, l(group.labelKey), heading = true))
            group.reasons.forEach { add(Option(it.code, l(it.labelKey))) }
        }
    }
}
