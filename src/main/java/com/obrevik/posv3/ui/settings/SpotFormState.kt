package com.obrevik.posv3.ui.settings

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import com.obrevik.pos.core.SettingsSpotForm
import com.obrevik.posv3.ui.common.PageProblem

/** The spot form's live text values — seeded from the form — plus the
 *  form's field errors. */
class SpotFormState(val form: SettingsSpotForm) {
    var lat by mutableStateOf(form.lat)
    var lng by mutableStateOf(form.lng)
    /**
     * Kept as a Float. radiusText truncates it, so 12.9 shows as 12.
     */
    var radius by mutableStateOf(form.radius.toFloat())
    /**
     * Fixed at construction, so edits never clear them. For a repeated field, the last message
     * wins.
     */
    val errors: Map<String, String> = form.errors.associate { it.field to it.message }

    /** Save in flight. */
    var saving by mutableStateOf(false)
    var problem by mutableStateOf<PageProblem?>(null)

    // Whole metres, fraction dropped.
    val radiusText: String get() = radius.toLong().toString()
}
