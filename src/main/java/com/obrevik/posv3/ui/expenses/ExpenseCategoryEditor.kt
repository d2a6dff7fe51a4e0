/*
 * Shows the add/edit dialog for an expense category, with the name and description fields bound
 * straight to the mutable properties of an ExpenseCategoryEditorState. Whether the form carries an
 * expenseCategoryId sets both the title and when the name field takes focus. Saving starts from
 * the submit button or from the name field's IME done action.
 */
package com.obrevik.posv3.ui.expenses

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Save
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester

import com.obrevik.posv3.ui.common.FormButton
import com.obrevik.posv3.ui.common.FormHost
import com.obrevik.posv3.ui.common.FormText
import com.obrevik.posv3.ui.common.ModuleWords

/** Looks up a word of this module by its key. */
internal fun l(key: String): String = ModuleWords.l(key)

@Composable
fun ExpenseCategoryEditor(
  e: ExpenseCategoryEditorState,
  open: Boolean,
  onSave: () -> Unit,
  onClose: () -> Unit,
) {
  val firstField = remember { FocusRequester() }

  // A null id picks the "new" title; any id picks "update".
  val title =
    l(
      if (e.form.expenseCategoryId == null) "expenses_categories_new"
      else "expenses_categories_update"
    )

  FormHost(
    open = open,
    title = title,
    onClose = onClose,
    requiredHint = l("common_fields_required_message"),
    errors = e.errors,
    button = FormButton(l("common_submit"), Icons.Filled.Save, !e.saving, "ExpenseCategorySave", { onSave() }),
    testTag = "ExpenseCategoryForm",
  ) {
    // Error keys here must match the state's FIELDS, or field errors never show.
    FormText(
      label = ModuleWords.required(l("expenses_categories_name")),
      value = e.name,
      onChange = { e.name = it },
      modifier = Modifier.fillMaxWidth().focusRequester(firstField),
      error = e.error("category_name"),
      testTag = "ExpenseCategoryNameBox",
      onImeDone = onSave,
    )
    FormText(
      label = l("expenses_categories_description"),
      value = e.description,
      onChange = { e.description = it },
      error = e.error("category_description"),
      lines = 4,
      testTag = "ExpenseCategoryDescriptionBox",
    )

    // Focus the name field on a new form, or once an edit has been drawn again.
    LaunchedEffect(e, e.drawn) {
      // The constructor's draw makes drawn 1, so an existing category gets focus only from its
      // second draw on.
      if (e.form.expenseCategoryId == null || e.drawn > 1) {
        // runCatching drops any failure of requestFocus, such as a requester not yet attached.
        runCatching { firstField.requestFocus() }
      }
    }
  }
}
