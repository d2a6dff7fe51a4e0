/*
 * Holds one editing session for an item kit as Compose snapshot state. It paints an ItemKitForm's
 * fields and lines into observable properties, then reads them back as ItemKitFields. Every redraw
 * goes through draw, which replaces all fields and lines and then calls showErrors. showErrors
 * places each server error beside a field or a kit line, marks the matching wizard step, and
 * gathers a de-duplicated summary. Line edits (added, move, remove) change only the lines list,
 * and typed renumbers the lines from their list position.
 */
package com.obrevik.posv3.ui.itemkits

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FormatListNumbered
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material.icons.filled.LocalOffer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.obrevik.pos.core.FormError
import com.obrevik.pos.core.ItemKitFields
import com.obrevik.pos.core.ItemKitForm
import com.obrevik.pos.core.ItemKitLine
import com.obrevik.posv3.Words
import com.obrevik.posv3.ui.common.FormErrors
import com.obrevik.posv3.ui.common.FormStep
import com.obrevik.posv3.ui.common.FormSteps
import com.obrevik.posv3.ui.common.ModuleWords
import com.obrevik.posv3.ui.common.Option

/** The module's word for [key], as the editor state's steps and summary look words up. */
internal fun l(key: String): String = ModuleWords.l(key)

/**
 * One item-kit editor session: paints an [ItemKitForm] into editable state and reads
 * it back with [typed].
 */
class ItemKitEditorState(first: ItemKitForm) {
    // Taken once from the opening form; draw never updates it, so it keeps the name the kit had
    // when the session started.
    val openedName: String = first.fields.name
    var form: ItemKitForm by mutableStateOf(first)
        private set

    var number: String by mutableStateOf("")
    var name: String by mutableStateOf("")
    var kitItemId: String by mutableStateOf("")
        private set
    var discountType: String by mutableStateOf("")
    var discount: String by mutableStateOf("")
    var priceOption: String by mutableStateOf("")
    var printOption: String by mutableStateOf("")
    var description: String by mutableStateOf("")
    val lines: SnapshotStateList<KitLine> = mutableStateListOf()

    var adding: String by mutableStateOf("")

    var errors: FormErrors? by mutableStateOf(null)

    var fieldErrors: Map<String, String> by mutableStateOf(emptyMap())
        private set

    var saving: Boolean by mutableStateOf(false)

    // A plain field rather than snapshot state, so changing it triggers no recomposition.
    var focused: Boolean = false

    /** Repaints every field from the [drawn] form and files its errors. */
    fun draw(drawn: ItemKitForm) {
        form = drawn
        val incoming = drawn.fields
        number = incoming.itemKitNumber
        name = incoming.name
        kitItemId = incoming.kitItemId
        discountType = incoming.kitDiscountType
        discount = incoming.kitDiscount
        priceOption = incoming.priceOption
        printOption = incoming.printOption
        description = incoming.description
        adding = ""
        lines.clear()
        incoming.items.forEach { lines.add(KitLine(it.itemId, it.name, it.quantity)) }
        showErrors(drawn.errors)
    }

    /** Files errors beside their fields, lines, and steps; repeats collapse. */
    private fun showErrors(found: List<FormError>) {
        val filed = mutableMapOf<String, String>()
        val flagged = mutableSetOf<Int>()
        for (error in found) {
            val message = ModuleWords.catalogue(error.key, error.args)
            val place = places[error.field]
            if (place != null) {
                // putIfAbsent keeps the first message reported for a field and drops later ones.
                filed.putIfAbsent(error.field, message)
                flagged += place
            } else if (error.field.startsWith("item_")) {
                flagged += 2
                // The line is matched by the text after the last underscore, so "item_seq_42"
                // looks for itemId 42.
                val line = lines.firstOrNull { it.itemId.toString() == error.field.substringAfterLast('_') }
                    ?: continue
                // The elvis keeps an error the line already holds, so the first message wins.
                if (error.field.startsWith("item_seq_")) line.orderError = line.orderError ?: message
                else line.quantityError = line.quantityError ?: message
            }
        }
        fieldErrors = filed
        steps.mark(flagged)
        // The summary lists each distinct message once. It is null when there are no errors, which
        // hides the error box.
        errors = found.map { ModuleWords.catalogue(it.key, it.args) }.distinct().takeIf { it.isNotEmpty() }
            ?.let { FormErrors(l("item_kits_error_adding_updating"), it) }
    }

    /** The error filed for [field], if any. */
    fun error(field: String): String? = fieldErrors[field]

    // Picking an item that is already in the kit raises that line's quantity through plusOne
    // instead of adding a duplicate line. In both cases the search text is cleared.
    fun added(choice: Option<Long>) {
        val existing = lines.firstOrNull { it.itemId == choice.value }
        if (existing != null) {
            existing.quantity = plusOne(existing.quantity)
        } else {
            lines.add(KitLine(choice.value, choice.label, "1"))
        }
        adding = ""
    }

    fun move(from: Int, to: Int) {
        // Equal or out-of-range positions make the call a no-op.
        if (from == to || from !in lines.indices || to !in lines.indices) return
        // The line is removed first, then inserted at the target index of the shortened list. For
        // example, moving 0 to 2 in [A,B,C] gives [B,C] and then [B,C,A].
        lines.add(to, lines.removeAt(from))
    }

    fun remove(line: KitLine) {
        lines.remove(line)
    }

    /** The fields as typed, lines renumbered in list order. */
    fun typed(): ItemKitFields = ItemKitFields(
        itemKitNumber = number,
        name = name,
        kitItemId = kitItemId,
        kitDiscountType = discountType,
        kitDiscount = discount,
        priceOption = priceOption,
        printOption = printOption,
        description = description,
        items = lines.mapIndexed { index, line ->
            ItemKitLine(line.itemId, line.name, (index + 1).toString(), line.quantity)
        },
    )

    // The step order here must match the indices in places and the hard-coded 2 used for item
    // errors.
    val steps = FormSteps(
        listOf(
            FormStep(l("item_kits_info"), Icons.Filled.Inventory2),
            FormStep(Words.t("kits_step_price"), Icons.Filled.LocalOffer),
            FormStep(l("item_kits_items"), Icons.Filled.FormatListNumbered),
        ),
    )

    // A field missing from places and not starting with "item_" is not filed beside any field. It
    // still appears in the summary list.
    companion object {
        /** The step on which each field's errors are shown. */
        val places = mapOf(
            "item_kit_number" to 0,
            "name" to 0,
            "kit_discount_type" to 1,
            "kit_discount" to 1,
            "price_option" to 1,
            "print_option" to 1,
            "description" to 1,
        )
    }

    // This must stay after steps is declared, because draw calls showErrors, which uses
    // steps.mark, and properties initialise in declaration order.
    init {
        draw(first)
    }
}
