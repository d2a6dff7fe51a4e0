/*
 * Renders two settings dialogs inside the shared FormHost. The machine dialog builds its inputs
 * from a field list, and the spot dialog edits latitude, longitude and a radius. Both turn a page
 * problem or the form's error messages into one summary through barOf, and both disable their save
 * button while the state's saving flag is set. Input is written straight back into the mutable
 * state objects passed in, and the caller's callbacks handle saving and closing.
 */
package com.obrevik.posv3.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Save
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.obrevik.posv3.Words
import com.obrevik.posv3.ui.LocalBrand
import com.obrevik.posv3.ui.common.BarTone
import com.obrevik.posv3.ui.common.FormButton
import com.obrevik.posv3.ui.common.FormChoice
import com.obrevik.posv3.ui.common.FormDate
import com.obrevik.posv3.ui.common.FormErrors
import com.obrevik.posv3.ui.common.FormHost
import com.obrevik.posv3.ui.common.FormNote
import com.obrevik.posv3.ui.common.FormText
import com.obrevik.posv3.ui.common.InfoBar
import com.obrevik.posv3.ui.common.Option
import com.obrevik.posv3.ui.common.PageProblem

import kotlin.math.roundToInt

/** Build the shared error summary block from a page problem or form errors. */
private fun barOf(problem: PageProblem?, errors: List<String>): FormErrors? = when {
    // A page problem takes precedence over form errors, and a blank message is dropped, so the
    // summary can hold only the title.
    problem != null -> FormErrors(problem.title, listOfNotNull(problem.message.takeIf { it.isNotBlank() }))
    // Duplicate messages collapse, so two fields both reporting the same text produce one summary
    // line.
    errors.isNotEmpty() -> FormErrors(Words.line("common_correct_errors"), errors.distinct())
    else -> null
}

/**
 * Shows a FormHost whose body has one input per form field, with the field's kind choosing the
 * widget and m.values and m.errors, both keyed by field key, supplying each value and error.
 */
@Composable
fun MachineEditor(m: MachineFormState, open: Boolean, onSave: () -> Unit, onClose: () -> Unit) {
    val form = m.form
    FormHost(
        open = open,
        title = form.title,
        onClose = onClose,
        requiredNote = form.requiredNote,
        errors = barOf(m.problem, form.errors.map { it.message }),
        primary = FormButton(form.submit, Icons.Filled.Save, enabled = !m.saving, testTag = "MachineSave", onClick = onSave),
        testTag = "MachineForm",
    ) {
        // Fields with no entry in m.values are skipped, so the values map decides which fields
        // appear.
        form.fields.forEach { field ->
            val state = m.values[field.key] ?: return@forEach
            // Required fields get a trailing asterisk on their label.
            val label = field.label + if (field.required) " *" else ""
            val error = m.errors[field.key]
            // Test tags come from the field key, so a key of serial yields MachineField_serial.
            val tag = "MachineField_${field.key}"
            // Any kind other than select or date falls back to a text input, where a maxLength of
            // zero or less means no limit.
            when (field.kind) {
                "select" -> FormChoice(
                    label,
                    field.options.map { Option(it.value, it.label) },
                    state.value,
                    { state.value = it },
                    error = error,
                    enabled = !field.disabled,
                    testTag = tag
                )

                "date" -> FormDate(
                    label,
                    state.value,
                    { state.value = it },
                    error = error,
                    testTag = tag,
                    enabled = !field.disabled
                )

                else -> FormText(
                    label,
                    state.value,
                    { state.value = it },
                    error = error,
                    enabled = !field.disabled,
                    maxLength = field.maxLength.takeIf { it > 0 },
                    testTag = tag
                )
            }
            // Help text is shown only when present, indented slightly under its input.
            if (field.help.isNotEmpty()) FormNote(field.help, Modifier.padding(start = 4.dp))
        }
    }
}

/**
 * Edits a spot's coordinates and radius, writing each change straight into s.
 */
@Composable
fun SpotEditor(s: SpotFormState, open: Boolean, onSave: () -> Unit, onClose: () -> Unit) {
    val brand = LocalBrand.current
    val form = s.form
    FormHost(
        open = open,
        title = form.title,
        onClose = onClose,
        errors = barOf(s.problem, form.errors.map { it.message }),
        primary = FormButton(form.submit, Icons.Filled.Save, enabled = !s.saving, testTag = "SpotSave", onClick = onSave),
        testTag = "SpotForm",
    ) {
        InfoBar(BarTone.Info, Words.t("settings_spot_map_web"))
        // Coordinates stay as text with a decimal keyboard, and their errors are looked up under
        // the keys lat and lng.
        FormText(Words.t("settings_spot_lat"), s.lat, { s.lat = it }, error = s.errors["lat"],
            keyboard = KeyboardType.Decimal, testTag = "SpotLat")
        FormText(Words.t("settings_spot_lng"), s.lng, { s.lng = it }, error = s.errors["lng"],
            keyboard = KeyboardType.Decimal, testTag = "SpotLng")
        Row(Modifier.fillMaxWidth().padding(top = 4.dp), Arrangement.Start, Alignment.Top) {
            Text(form.radiusLabel, color = brand.soft, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.weight(1f))
            Text("${s.radiusText} m", color = brand.ink, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall,
                modifier = Modifier.testTag("SpotRadiusText"))
        }
        // Drags snap to multiples of 10 and are clamped to 30..1000, so 347.3 becomes 350. With 96
        // steps the 970 range splits into 97 intervals of 10, so thumb positions line up with the
        // snapped values.
        Slider(value = s.radius, onValueChange = { s.radius = ((it / 10).roundToInt() * 10).coerceIn(30, 1000).toFloat() },
            valueRange = 30f..1000f, steps = 96, modifier = Modifier.fillMaxWidth().testTag("SpotRadius"))
        // A radius error is drawn as a separate error-colored line under the slider.
        s.errors["radius"]?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
        if (form.radiusHelp.isNotEmpty()) FormNote(form.radiusHelp)
    }
}
