/*
 * Holds the Compose state behind the notice editor: a NoticeForm is copied into observable fields,
 * user choices change them, and typed() turns them back into NoticeFields. The category drives the
 * location row through rows(), which runs after each load and category change. The kept field
 * remembers the last real location, so leaving SYSTEM can restore it. Errors arrive with the form
 * and are split into per-field messages and a deduplicated summary.
 */
package com.obrevik.posv3.ui.notices

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.obrevik.pos.core.FormError
import com.obrevik.pos.core.NoticeFields
import com.obrevik.pos.core.NoticeForm
import com.obrevik.pos.core.NoticeSaved
import com.obrevik.posv3.ui.common.FormErrors
import com.obrevik.posv3.ui.common.ModuleWords
import com.obrevik.posv3.ui.common.Option

/**
 * The add/edit notice editor's rows. SYSTEM pins the location to All; EMPLOYEE reveals
 * the picker.
 */
internal class NoticeEditorState(first: NoticeForm) {
    var form by mutableStateOf(first)
        private set

    var saving by mutableStateOf(false)
    var errors by mutableStateOf<FormErrors?>(null)

    var fieldErrors by mutableStateOf<Map<String, String>>(emptyMap())
        private set

    var title by mutableStateOf("")
    var category by mutableStateOf("")
        private set

    var location by mutableStateOf("")
    var message by mutableStateOf("")
    var employees by mutableStateOf<Set<String>>(emptySet())

    var focused = false
    /**
     * Last location chosen while not in SYSTEM, used by rows() to restore the location after
     * leaving All.
     */
    private var kept = ""

    init {
        draw(first)
    }

    /** Loads the fields from a form, remembers the location for category changes and shows the errors. */
    fun draw(drawn: NoticeForm) {
        form = drawn
        title = drawn.fields.title
        category = drawn.fields.category
        location = drawn.fields.stockLocation
        message = drawn.fields.message
        employees = drawn.fields.employees.toSet()
        // A SYSTEM form's location is the pinned All rather than a user choice, so nothing is kept
        // and leaving SYSTEM clears the location.
        kept = if (drawn.fields.category == "SYSTEM") "" else drawn.fields.stockLocation
        rows()
        showErrors(drawn.errors)
    }

    val categories: List<Option<String>>
        get() = listOf(Option("", l("common_none_selected_text"))) +
            form.categories.map { Option(it.value, l(it.name)) }

    /**
     * The empty and All options come first, so rows() also finds an empty kept value among the
     * offered locations.
     */
    val locations: List<Option<String>>
        get() = listOf(Option("", l("common_none_selected_text")), Option(ALL, l("rpos_home_notice_all"))) +
            form.locations.map { Option(it.value, it.name) }

    val pickerShown: Boolean get() = form.withPicker && category == "EMPLOYEE"
    val locationShown: Boolean get() = category.isNotEmpty() && category != "EMPLOYEE"
    val locationFixed: Boolean get() = category == "SYSTEM"

    fun chooseCategory(chosen: String) {
        // Save the location before rows() pins it: with location "7", choosing SYSTEM keeps "7"
        // and sets All, then choosing EMPLOYEE restores "7" if it is still offered, else empty.
        if (chosen == "SYSTEM" && category != "SYSTEM") kept = location
        category = chosen
        rows()
    }

    fun chooseLocation(chosen: String) {
        location = chosen
        kept = chosen
    }

    // SYSTEM pins All; otherwise leaving All restores the kept location if it is still offered.
    private fun rows() {
        if (category == "SYSTEM") location = ALL
        else if (location == ALL && kept != ALL) location = if (locations.any { it.value == kept }) kept else ""
    }

    private fun showErrors(errors: List<FormError>) {
        val map = mutableMapOf<String, String>()
        // putIfAbsent keeps only the first message for each field, while the summary below keeps
        // every distinct message.
        errors.forEach { map.putIfAbsent(it.field, ModuleWords.worded(it.key, it.args)) }
        fieldErrors = map
        val lines = errors.map { ModuleWords.worded(it.key, it.args) }.distinct()
        // With no errors the summary becomes null.
        this.errors = lines.takeIf { it.isNotEmpty() }?.let {
            FormErrors(l("rpos_home_notices_error_adding_updating"), it)
        }
    }

    fun error(field: String): String? = fieldErrors[field]

    fun refused(done: NoticeSaved.Refused) {
        // Redrawing first rebuilds errors from the refused form; the toast then becomes the
        // heading over those lines, or over none.
        draw(done.form)
        done.toast?.let {
            errors = FormErrors(ModuleWords.said(it.parts), errors?.lines.orEmpty())
        }
    }

    fun typed(): NoticeFields = NoticeFields(
        title = title,
        category = category,
        stockLocation = if (category == "SYSTEM") "" else location,
        message = message,
        // Keep the options' order; the picked set has none of its own.
        employees = form.employees.map { it.value }.filter { it in employees },
    )

    companion object {
        /** The location id that stands for all locations. */
        const val ALL = "-1"
    }
}
