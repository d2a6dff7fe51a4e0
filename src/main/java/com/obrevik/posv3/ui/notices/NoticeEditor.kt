/*
 * Renders a dialog form for creating or editing a notice, driven by a NoticeEditorState. Fields
 * read their values from the state and write edits straight back into its mutable properties. Save
 * and dismissal go out through the onSave and onClose callbacks. Per-field messages come from
 * state.error keyed by field name. The l helper resolves every label through ModuleWords.
 */
package com.obrevik.posv3.ui.notices

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Save
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

import com.obrevik.posv3.ui.LocalBrand
import com.obrevik.posv3.ui.common.BarTone
import com.obrevik.posv3.ui.common.FormButton
import com.obrevik.posv3.ui.common.FormChoice
import com.obrevik.posv3.ui.common.FormHeading
import com.obrevik.posv3.ui.common.FormHost
import com.obrevik.posv3.ui.common.FormText
import com.obrevik.posv3.ui.common.FormTicks
import com.obrevik.posv3.ui.common.InfoBar
import com.obrevik.posv3.ui.common.ModuleWords
import com.obrevik.posv3.ui.common.Option

/**
 * Short alias that forwards a key to ModuleWords.l, used for every label and message key in this
 * file.
 */
internal fun l(key: String): String = ModuleWords.l(key)

/**
 * The notice dialog. A read-only form shows a note and disables its fields;
 * the employee picker and the location choice appear only when the state
 * asks for them.
 */
@Composable
internal fun NoticeEditor(
    state: NoticeEditorState,
    open: Boolean,
    onSave: () -> Unit,
    onClose: () -> Unit,
) {
    val form = state.form
    // Read once and applied to every editable field, the primary button and the info bar, so one
    // flag locks the whole form.
    val readOnly = form.readOnly
    // The title is the "new" text when noticeId is null and the "update" text otherwise. primary
    // is null when read-only, so no submit button is passed, and the button is disabled while
    // state.saving is true.
    FormHost(
        open = open,
        title = if (form.noticeId == null) l("notices_new")
        else l("notices_update"),
        onDismiss = onClose,
        hint = l(
            "common_fields_required_message"
        ),
        errors = state.errors,
        primary = if (readOnly) null else FormButton(
            label = l("common_submit"),
            icon = Icons.Filled.Save,
            enabled = !state.saving,
            tag = "NoticeSave",
            onClick = { onSave() },
        ),
        tag = "NoticeForm",
    ) {
        // The banner appears only in read-only mode, above all fields.
        if (readOnly) {
            InfoBar(
                BarTone.Info,
                l("common_system_only_note"),
                tag = "NoticeFormReadOnly",
            )
        }
        // Focus target for the title field.
        val titleFocus = remember { FocusRequester() }

        // Author is always read-only with a no-op change handler, whatever readOnly is.
        FormText(
            l("notices_author"),
            form.author, {}, readOnly = true, tag = "NoticeAuthor",
        )
        // The Done action calls onSave directly, so pressing it submits like the button does.
        FormText(
            ModuleWords.required(
                l("notices_title")
            ),
            state.title,
            { state.title = it },
            error = state.error("title"),
            enabled = !readOnly,
            modifier = Modifier.fillMaxWidth().focusRequester(titleFocus),
            onDone = onSave,
            tag = "NoticeTitle",
        )
        // Selections go through state.chooseCategory instead of assigning state.category directly.
        FormChoice(
            ModuleWords.required(l("notices_category")),
            state.categories, state.category,
            { state.chooseCategory(it) },
            error = state.error("category"),
            enabled = !readOnly,
            tag = "NoticeCategory",
        )
        if (state.pickerShown) {
            Column(Modifier.fillMaxWidth().testTag("NoticeEmployees")) {
                FormHeading(l("notices_employee"))
                FormTicks(
                    options = form.employees.map {
                        Option(
                            it.value,
                            it.name
                        )
                    },
                    selected = state.employees,
                    onChange = { state.employees = it },
                    modifier = Modifier.padding(top = 4.dp),
                    enabled = !readOnly,
                )
                // The employee error is drawn here as separate text in the brand's danger colour,
                // since FormTicks is given no error argument.
                state.error("employee")?.let { issue ->
                    Text(
                        issue,
                        color = LocalBrand.current.danger,
                        style = MaterialTheme.typography.bodySmall,
                        modifier = Modifier.testTag("NoticeEmployeesError"),
                    )
                }
            }
        }
        if (state.locationShown) {
            // Disabled when the state marks the location as fixed or the form is read-only. Its
            // error is looked up under "stock_location", not "location".
            FormChoice(
                ModuleWords.required(l("notices_location")),
                state.locations, state.location,
                { state.chooseLocation(it) },
                error = state.error("stock_location"),
                enabled = !state.locationFixed && !readOnly,
                tag = "NoticeLocation",
            )
        }
        // minLines = 6 gives the message box at least six lines of height even when empty.
        FormText(
            ModuleWords.required(
                l("notices_message")
            ),
            state.message,
            { state.message = it },
            error = state.error("message"),
            minLines = 6,
            enabled = !readOnly,
            tag = "NoticeMessage",
        )
        // A new, editable notice focuses the title once.
        LaunchedEffect(form.noticeId) {
            // The effect reruns whenever noticeId changes. state.focused is set before the
            // request, so the title is focused at most once per state object. runCatching discards
            // any exception from requestFocus.
            if (form.noticeId == null && !readOnly && !state.focused) {
                state.focused = true
                runCatching { titleFocus.requestFocus() }
            }
        }
    }
}
