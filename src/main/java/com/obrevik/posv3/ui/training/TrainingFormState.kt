package com.obrevik.posv3.ui.training

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.Event
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.Place
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import com.obrevik.pos.core.TrainingDateTyped
import com.obrevik.pos.core.TrainingFieldError
import com.obrevik.pos.core.TrainingFields
import com.obrevik.pos.core.TrainingForm
import com.obrevik.posv3.Words
import com.obrevik.posv3.ui.common.FormErrors
import com.obrevik.posv3.ui.common.FormStep
import com.obrevik.posv3.ui.common.FormSteps
import com.obrevik.posv3.ui.common.ModuleWords

/**
 * Holds the training form's in-progress values across its four steps: when, where, who, and
 * contact.
 */
class TrainingFormState(val form: TrainingForm) {

  /** Four steps, each with a title and an icon. */
  val steps: FormSteps =
      FormSteps(
          listOf(
              FormStep(ModuleWords.l("rpos_training_when"), Icons.Filled.Event),
              FormStep(ModuleWords.l("rpos_training_where"), Icons.Filled.Place),
              FormStep(ModuleWords.l("rpos_training_who"), Icons.Filled.Groups),
              FormStep(ModuleWords.l("rpos_training_contact"), Icons.Filled.Call),
          ))

  // ---- Typed fields ----
  /** How many date slots show: the form's max dates, kept within 1..3. */
  private val count = form.maxDates.toInt().coerceIn(1, 3)
  /**
   * Dates and times are each filled to count entries, so typed() can pair them by index.
   */
  val dates =
      androidx.compose.runtime.mutableStateListOf<String>().apply { repeat(count) { add("") } }
  val times =
      androidx.compose.runtime.mutableStateListOf<String>().apply {
        // Each time slot starts at the form's first time, or "any" when the form lists none.
        repeat(count) { add(form.times.firstOrNull() ?: "any") }
      }
  /**
   * Null when the form has no branches; typed() then sends 0 as the branch id.
   */
  var branch by mutableStateOf<Long?>(form.branches.firstOrNull()?.locationId)
  var address by mutableStateOf(form.address)
  var participants by mutableStateOf("")
  /**
   * Every track the form offers starts selected.
   */
  val tracks =
      androidx.compose.runtime.mutableStateListOf<String>().apply { addAll(form.tracks) }
  var contactName by mutableStateOf(form.contactName)
  var contactPhone by mutableStateOf(form.contactPhone)
  var notes by mutableStateOf("")

  var errors by mutableStateOf<FormErrors?>(null)
  var fieldErrors by mutableStateOf<Map<String, String>>(emptyMap())

  fun error(field: String): String? = fieldErrors[field]

  /** The typed field set. */
  fun typed(): TrainingFields =
      TrainingFields(
          dates = dates.indices.map { TrainingDateTyped(dates[it].trim(), times[it]) },
          branchId = branch ?: 0,
          address = address,
          participants = participants.trim(),
          tracks = form.tracks.filter { it in tracks },
          contactName = contactName,
          contactPhone = contactPhone,
          notes = notes,
      )

  /** Apply field errors to the banner, the offending fields, and the steps. */
  fun show(errors: List<TrainingFieldError>) {
    // If one field has several errors, only the last one is kept.
    fieldErrors = errors.associate { it.field to it.words }
    this.errors =
        FormErrors(title = Words.t("training_fix"))
    // Marks each step holding at least one error; several errors in one step mark it once.
    steps.mark(errors.map { stepOf(it.field) }.toSet())
  }

  /**
   * Clears the banner, the field errors and the step marks together.
   */
  fun clear() {
    errors = null
    fieldErrors = emptyMap()
    steps.mark(emptySet())
  }

  companion object {
    /** Which step holds a given field, so an error points at its step. */
    fun stepOf(field: String): Int =
        when {
          // Any field not matched below, including unknown names, falls to the contact step, 3.
          field.startsWith("dates_") -> 0
          field == "location_id" || field == "address" -> 1
          field == "participants" || field == "tracks" -> 2
          else -> 3
        }
  }
}
