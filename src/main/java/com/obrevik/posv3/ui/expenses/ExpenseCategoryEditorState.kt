package com.obrevik.posv3.ui.expenses

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import com.obrevik.pos.core.ExpenseCategoryFields
import com.obrevik.pos.core.ExpenseCategoryForm
import com.obrevik.pos.core.FormError
import com.obrevik.posv3.ui.common.FormErrors
import com.obrevik.posv3.ui.common.ModuleWords

/**
 * The expense-category add/edit form's state and its draw-time error mapping.
 */
class ExpenseCategoryEditorState(first: ExpenseCategoryForm) {
  var form by mutableStateOf(first)
    private set

  var saving by mutableStateOf(false)
  var errors by mutableStateOf<FormErrors?>(null)

  var fieldErrors by mutableStateOf<Map<String, String>>(emptyMap())
    private set

  var name by mutableStateOf("")
  var description by mutableStateOf("")

  /** Counts the draws so far, so a redrawn form re-runs its focus effect. */
  var drawn by mutableStateOf(0)
    private set

  /**
   * After this draw, drawn is 1, and the editor treats values above 1 as redraws.
   */
  init { draw(first) }

  /** Redraws the form from [d] and maps its errors onto the fields. */
  fun draw(d: ExpenseCategoryForm) {
    form = d
    name = d.fields.categoryName
    description = d.fields.categoryDescription
    showErrors(d.errors)
    drawn++
  }

  private fun showErrors(errorList: List<FormError>) {
    // The first error of a field is the one shown.
    val byField = mutableMapOf<String, String>()
    // Errors for fields outside FIELDS get no field slot but still appear in the summary below.
    for (it in errorList) {
      if (it.field in FIELDS) {
        byField.putIfAbsent(it.field, ModuleWords.worded(it.key, it.args))
      }
    }
    // Replaced whole on each draw, so errors from an earlier draw never linger.
    fieldErrors = byField
    // Equal messages collapse, so two errors worded alike give one summary line. No errors give a
    // null summary.
    val summary = errorList.map { ModuleWords.worded(it.key, it.args) }.distinct()
    errors =
      if (summary.isEmpty()) null
      else FormErrors(l("expenses_categories_error_adding_updating"), summary)
  }

  fun error(field: String): String? = fieldErrors[field]

  /** The typed fields of the form. */
  fun typed(): ExpenseCategoryFields = ExpenseCategoryFields(name, description)

  companion object {
    val FIELDS = setOf("category_name", "category_description")
  }
}
