/*
 * Draws the editable fields of one settings section, grouping them into lines by their row number
 * and drawing each field by its kind string. SectionFields asks the tab state which fields are
 * shown, then decides for each line whether its fields share a Row or stack. SettingsFieldView
 * picks the widget for each field and adds the shared notes, help, choices and error text beneath
 * it. Edits are written straight back into the field state's text or values, and the tab state
 * decides whether each field is enabled. Tip and choice panels keep their open state in
 * rememberSaveable, keyed by the item key, and every control gets a test tag built from that key.
 */
package com.obrevik.posv3.ui.settings

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.InputChip
import androidx.compose.material3.InputChipDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.obrevik.pos.core.SettingsItem
import com.obrevik.posv3.Words
import com.obrevik.posv3.ui.localBrand
import com.obrevik.posv3.ui.pressScale
import com.obrevik.posv3.ui.common.Appearing
import com.obrevik.posv3.ui.common.BarTone
import com.obrevik.posv3.ui.common.ButtonWords
import com.obrevik.posv3.ui.common.FormChoice
import com.obrevik.posv3.ui.common.FormDate
import com.obrevik.posv3.ui.common.FormHeading
import com.obrevik.posv3.ui.common.FormNote
import com.obrevik.posv3.ui.common.FormRadios
import com.obrevik.posv3.ui.common.FormSwitch
import com.obrevik.posv3.ui.common.FormTicks
import com.obrevik.posv3.ui.common.FormText
import com.obrevik.posv3.ui.common.IconButton
import com.obrevik.posv3.ui.common.InfoBar
import com.obrevik.posv3.ui.common.Option
import com.obrevik.posv3.ui.common.TextButton
import com.obrevik.posv3.ui.common.localTablet

/**
 * Groups a section's fields into lines: fields sharing a non-zero `row` number share a line; every
 * other field gets a line of its own. Lines keep the order in which they first appear.
 */
internal fun lines(
    items: List<SettingsFieldState>,
): List<List<SettingsFieldState>> =
    items
        .mapIndexed { i, f -> (if (f.item.row == 0L) "#$i" else "row${f.item.row}") to f }
        .groupBy({ it.first }, { it.second })
        .values
        .toList()

/** A section's fields, line by line. A line's fields share a row on a tablet, or when a two-field
 * line holds a paired field; otherwise they stack. A line shows only while any of its fields is shown. */
@Composable
internal fun SectionFields(t: SettingsTabState, items: List<SettingsFieldState>) {
    // Read once per composition and applied to every line in the section; it decides whether a
    // multi-field line may share a Row even when no field in it is paired.
    val wide = localTablet.current
    Column(Modifier.fillMaxWidth()) {
        // Lines are rebuilt on every recomposition; for example, rows [0, 3, 0, 3] give three
        // lines: the first field alone, the second and fourth fields together, then the third
        // field alone.
        lines(items).forEach { line ->
            // A line eases in / out as its fields become shown or hidden.
            val shown = line.filter(t::shown)
            // Visibility is checked field by field through the tab state, so a line stays present
            // while any one of its fields is shown.
            Appearing(shown.isNotEmpty()) {
                Column(
                    Modifier.fillMaxWidth().padding(bottom = 12.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // A lone shown field gets the default full-width modifier, whatever its kind
                    // or pair flag.
                    if (shown.size == 1) {
                        SettingsFieldView(t, shown[0])
                    } else {
                        // Multi and tags fields always take their own full-width line after the rest;
                        // the others share a row on a tablet or when two of them include a paired field.
                        val selectLike = shown.filter { f ->
                            f.kind != "multi" && f.kind != "tags"
                        }
                        // Subtracting a set keeps the original order of the shown fields. For
                        // example, shown [select A, multi B, text C] gives selectLike [A, C] and
                        // shorten [B], so B is drawn after C even though it came between them.
                        val shorten = shown - selectLike.toSet()
                        // This needs exactly two non-multi, non-tags fields with at least one of
                        // them paired. A paired check beside a select fits on a phone, but three
                        // fields that include a paired one still stack.
                        val pairOk = selectLike.size == 2 &&
                            selectLike.any { f -> f.pair }
                        if (wide || pairOk) {
                            Row(
                                Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.spacedBy(12.dp),
                                verticalAlignment = Alignment.Top,
                            ) {
                                selectLike.forEach { f ->
                                    val paired = f.pair
                                    // A paired toggle keeps its own width, nudged down to line up with
                                    // the field beside it; the others share the row's width.
                                    val slot = if (paired) Modifier.padding(top = 8.dp) else Modifier.weight(1f)
                                    // Each call passes the slot as the field's outer Column
                                    // modifier, so the row spacing applies between whole field
                                    // blocks, including their notes and errors.
                                    SettingsFieldView(t, f, slot)
                                }
                            }
                        } else {
                            // Stacked fields fall back to the default full-width modifier, one
                            // under another in the 12dp-spaced column.
                            selectLike.forEach { f -> SettingsFieldView(t, f) }
                        }
                        // Multi and tags fields are drawn at full width after the row or stack, in
                        // the order they were shown.
                        shorten.forEach { f -> SettingsFieldView(t, f) }
                    }
                }
            }
        }
    }
}

/** Wraps a field with a tip toggle — an info icon handed to the field that opens/closes the tip
 * text beneath it. With no tip the field is drawn as is. */
@Composable
private fun Tipped(
    tip: String,
    label: String,
    key: String,
    content: @Composable (trailing: (@Composable () -> Unit)?) -> Unit,
) {
    // With no tip, the field gets a null trailing slot and no wrapping Column, so its layout is
    // exactly as if Tipped were absent.
    if (tip.isEmpty()) {
        content(null)
        return
    }
    // The state is keyed by the item key, so it survives configuration changes and starts closed
    // again if the key changes.
    val open = rememberSaveable(key) { mutableStateOf(false) }
    Column(Modifier.fillMaxWidth()) {
        // The field decides where to place the trailing lambda; a switch, dropdown row or text
        // input puts the info button in its own trailing position.
        content {
            // The trailing info button; its tint shows whether the tip is open.
            IconButton(
                { open.value = !open.value },
                Modifier.testTag("SettingsTip_$key"),
            ) {
                // The icon's description is localized through Words with the field label as its
                // argument.
                Icon(
                    Icons.Outlined.Info,
                    Words.t("settings_tip", label),
                    tint = if (open.value) {
                        MaterialTheme.colorScheme.primary
                    } else {
                        localBrand.current.muted
                    },
                )
            }
        }
        // The tip text sits under the field inside this Column, so it pushes the following content
        // down while open.
        Appearing(open.value) {
            Text(
                text = tip,
                modifier = Modifier.padding(start = 4.dp, end = 16.dp, top = 2.dp)
                    .testTag("SettingsTipText_$key"),
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

/**
 * Any level not listed, including an empty one, falls back to the Info tone.
 */
private fun toneOf(level: String): BarTone = when (level) {
    "danger" -> BarTone.Error
    "ok" -> BarTone.Success
    "warn" -> BarTone.Warning
    else -> BarTone.Info
}

/** One settings field, drawn according to its `kind`. */
@Composable
internal fun SettingsFieldView(
    t: SettingsTabState,
    f: SettingsFieldState,
    modifier: Modifier = Modifier.fillMaxWidth(),
) {
    val item = f.item
    val brand = localBrand.current
    val enabled = t.enabled(f)    // a disabled field is still shown but can't be edited
    // A required field's label gains a trailing marker, so "Name" becomes "Name *"; every kind
    // that shows a label uses this form.
    val requiredLabel = item.label + if (item.required) " *" else ""
    // Other tags derive from this base, for example the "Error" suffix on the error text and the
    // per-option and chip suffixes.
    val testId = "SettingsField_${item.key}"
    // A prefix shown beside the input; skipped when empty or when it would just repeat the label.
    val unit = item.prefix.takeIf { it.isNotEmpty() && it != item.label }

    // The modifier from the caller sizes the whole field block: full width by default, or a weight
    // or top padding when the field sits in a shared row.
    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // Any kind not matched below, including an unknown string, falls through to the plain text
        // input with a Text keyboard.
        when (item.kind) {
            "heading" -> {
                FormHeading(text = item.label, modifier = Modifier.padding(top = 8.dp))
                if (item.help.isNotEmpty()) FormNote(text = item.help)
            }
            // Read-only reference info.
            "shown" -> {
                Text(text = item.label, color = brand.muted, style = MaterialTheme.typography.labelLarge)
                // When the item has lines, they replace the value entirely, and the value text
                // with its test tag is not drawn.
                if (item.lines.isNotEmpty()) {
                    // One bulleted line per entry.
                    item.lines.forEach { line ->
                        Text(text = "• $line", color = brand.ink, style = MaterialTheme.typography.bodyMedium)
                    }
                } else {
                    Text(
                        text = item.value, modifier = Modifier.testTag("SettingsShown_${item.key}"),
                        color = brand.ink, style = MaterialTheme.typography.bodyLarge,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
                // Here the tip is always visible as plain text, unlike the toggled tip that Tipped
                // gives editable fields.
                if (item.tip.isNotEmpty()) {
                    Text(
                        text = item.tip, color = MaterialTheme.colorScheme.primary,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
            // A status note, not an editable field, toned by its level.
            "note" -> {
                // Notes take their value as the message text; the level only chooses the tone.
                val tone = toneOf(item.level)
                // Keyed by the note's key, or by its first 12 characters when it has none.
                InfoBar(
                    tone = tone, text = item.value,
                    testTag = "SettingsNote_" + item.key.ifEmpty { item.value.take(12) },
                )
            }
            // Repeated free text — chips added inline, each removable.
            "tags" -> Tags(f, requiredLabel, enabled, testId)
            "check" -> {
                // The pair flag switches a boolean from a switch to the compact two-segment
                // control, which is also what lets a two-field line share a row on a phone.
                if (f.pair) {
                    // A two-state toggle drawn as the two-segment control.
                    PairChoice(f, enabled, testId)
                } else {
                    // One boolean as a switch; the trailing info button opens its tip.
                    Tipped(item.tip, item.label, item.key) { trailing ->
                        FormSwitch(item.label, f.on, { f.text = if (it) "1" else "0" }, enabled = enabled, testTag = testId, trailing = trailing)
                    }
                }
            }
            "select" -> {
                // The dropdown receives no trailing parameter, so the info button is placed after
                // it in the same Row.
                Tipped(item.tip, item.label, item.key) { trailing ->
                    Row(
                        Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically,
                    ) {
                        if (unit != null) {
                            Text(
                                unit, modifier = Modifier.padding(end = 8.dp), color = brand.soft,
                                style = MaterialTheme.typography.bodyLarge,
                            )
                        }
                        // An option with an empty label is given a single-space label; the
                        // dropdown takes the remaining width through weight.
                        FormChoice(
                            testTag = testId,
                            options = item.options.map { Option(it.value, it.label.ifEmpty { " " }) },
                            value = f.text,
                            onChange = { f.text = it },
                            modifier = Modifier.weight(1f),
                            error = f.error,
                            enabled = enabled,
                            label = requiredLabel,
                            compact = true,
                        )
                        // When the item has no tip, trailing is null and nothing is drawn after
                        // the dropdown.
                        trailing?.invoke()
                    }
                }
            }
            "radio" -> FormRadios(
                requiredLabel,
                item.options.map { Option(it.value, it.label, enabled) },
                f.text,
                { if (enabled) f.text = it },
                testTag = testId,
                error = f.error,
            )
            "segmented" -> {
                Text(requiredLabel, color = brand.soft, style = MaterialTheme.typography.bodyMedium)
                // A non-compact segmented control fills the width up to 480dp, and choosing a
                // segment stores that option's value as the field text.
                Segmented(item.options.map { it.value to it.label }, f.text, enabled, testId) { f.text = it }
            }
            "multi" -> {
                Text(requiredLabel, color = brand.soft, style = MaterialTheme.typography.bodyMedium)
                // The new selection is rebuilt in the item's option order, not tap order, and
                // drops any value that is not an option. For example, options [a, b, c] with {c,
                // a} ticked store [a, c].
                FormTicks(
                    options = item.options.map { Option(it.value, it.label) },
                    selected = f.values.toSet(),
                    onChange = { selected ->
                        f.values.clear()
                        f.values.addAll(item.options.map { it.value }.filter { it in selected })
                    },
                    modifier = Modifier.testTag(testId),
                    enabled = enabled,
                )
            }
            "date" -> FormDate(
                label = requiredLabel, value = f.text, onChange = { f.text = it },
                error = f.error, testTag = testId, enabled = enabled,
            )
            // A read-only value. With no value (or for backup_db) the key's own text stands in for it;
            // otherwise that text is shown as a note under the value.
            "web" -> {
                Text(item.label, color = brand.muted, style = MaterialTheme.typography.labelLarge)
                val placeholder = Words.t("settings_web_${item.key}")
                // For backup_db the value is never shown, so the localized text is always
                // displayed in its place.
                val resolved = item.value.takeIf { it.isNotEmpty() && item.key != "backup_db" }
                Text(
                    text = resolved ?: placeholder,
                    modifier = Modifier.testTag("SettingsWeb_${item.key}"),
                    color = brand.ink, style = MaterialTheme.typography.bodyMedium,
                )
                // The note appears only when a real value was shown, so the same text never shows
                // twice.
                if (resolved != null) FormNote(placeholder)
            }
            // text / password / number / tel / email / textarea — a plain input of the field's type.
            else -> {
                // Every kind not matched above ends up here, so the keyboard type falls back to
                // plain text for kinds such as textarea and text.
                Tipped(item.tip, item.label, item.key) { trailing ->
                    val keyboard = when (item.kind) {
                        "number" -> KeyboardType.Number
                        "tel" -> KeyboardType.Phone
                        "email" -> KeyboardType.Email
                        "password" -> KeyboardType.Password
                        else -> KeyboardType.Text
                    }
                    // Passwords use OutlinedTextField directly so they can be masked with
                    // PasswordVisualTransformation; the error appears as supporting text.
                    if (item.kind == "password") {
                        OutlinedTextField(
                            value = f.text,
                            onValueChange = { f.text = it },
                            label = { Text(requiredLabel) },
                            singleLine = true,
                            isError = f.error != null,
                            supportingText = f.error?.let { { Text(it) } },
                            keyboardOptions = KeyboardOptions(keyboardType = keyboard),
                            visualTransformation = PasswordVisualTransformation(),
                            trailingIcon = trailing,
                            modifier = Modifier.fillMaxWidth().testTag(testId),
                            enabled = enabled,
                        )
                    } else {
                        // A textarea allows three lines and every other kind one. A maxLength of
                        // zero or less passes null, and empty placeholder and suffix strings also
                        // pass null.
                        FormText(
                            label = requiredLabel,
                            value = f.text,
                            onChange = { f.text = it },
                            error = f.error,
                            maxLines = if (item.kind == "textarea") 3 else 1,
                            enabled = enabled,
                            maxLength = item.maxLength.toInt().takeIf { it > 0 },
                            keyboard = keyboard,
                            testTag = testId,
                            // Placeholder, prefix and suffix hints the item carries.
                            placeholder = item.placeholder.takeIf { it.isNotEmpty() },
                            trailing = trailing,
                            prefix = unit,
                            suffix = item.suffix.takeIf { it.isNotEmpty() },
                        )
                    }
                }
            }
        }
        // An input field's first line shows as a small note under it.
        if (item.kind !in setOf("shown", "note", "heading") && item.lines.isNotEmpty()) {
            // Only the first line is shown here. The shown kind draws all of its lines itself, and
            // notes and headings are excluded.
            val color = when (item.key) {
                // The branch code's line stands out in the primary color.
                "bir_branch_code" -> MaterialTheme.colorScheme.primary
                else -> brand.soft
            }
            // The color is chosen by item key, so only the one listed key gets the primary color.
            Text(item.lines[0], modifier = Modifier.padding(start = 4.dp), color = color, style = MaterialTheme.typography.bodySmall)
        }
        // Help for headings is drawn inside the heading branch, so it is excluded here along with
        // notes and shown items to avoid drawing it twice.
        if (item.help.isNotEmpty() && item.kind !in setOf("note", "heading", "shown")) {
            FormNote(item.help, modifier = Modifier.padding(start = 4.dp))
        }
        // Any kind, including headings and notes, gets the collapsible choices block when the item
        // carries choices.
        if (item.choices.isNotEmpty()) Choices(item)
        // Dropdowns, radios and text show an inline error via FormChoice/FormText; these don't.
        f.error?.takeIf { item.kind in setOf("check", "segmented", "multi", "tags") }?.let {
            // Only check, segmented, multi and tags fields reach here, and the error text is
            // tagged with the field's test id plus "Error".
            Text(
                it, modifier = Modifier.padding(start = 4.dp).testTag("${testId}Error"),
                color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

/**
 * Draws a paired check as a compact segmented control.
 */
@Composable
private fun PairChoice(f: SettingsFieldState, enabled: Boolean, tag: String) {
    // The labels come from the item's own options, so the two segments show whatever wording those
    // options carry.
    val options = f.item.options.map { it.value to it.label }
    // The selection is derived from f.on as "1" or "0", so only an option whose value is one of
    // those can appear selected. A tap stores the option's value as the field text.
    Segmented(options, if (f.on) "1" else "0", enabled, tag, compact = true) { f.text = it }
}

/** A segmented control over (value, label) options, wired to a string value. */
@Composable
private fun Segmented(
    options: List<Pair<String, String>>,
    chosen: String,
    enabled: Boolean,
    tag: String,
    compact: Boolean = false,
    onChoose: (String) -> Unit,
) {
    // Compact controls keep their content width, as a paired field in a shared row needs; the
    // others fill the width up to 480dp.
    val modifier = if (compact) Modifier.testTag(tag) else Modifier.testTag(tag).widthIn(max = 480.dp).fillMaxWidth()
    SingleChoiceSegmentedButtonRow(modifier = modifier) {
        // itemShape takes the index and count so that only the first and last segments get rounded
        // outer corners.
        options.forEachIndexed { i, (v, label) ->
            val interactionSource = remember { MutableInteractionSource() }
            // The remembered interaction source is shared by the button and pressScale, so the
            // scale effect follows presses on this segment.
            SegmentedButton(
                selected = v == chosen,
                onClick = { onChoose(v) },
                shape = SegmentedButtonDefaults.itemShape(i, options.size),
                modifier = Modifier.pressScale(interactionSource).testTag("${tag}_$v"),
                enabled = enabled,
                interactionSource = interactionSource,
                label = { Text(label, maxLines = 1, overflow = TextOverflow.Ellipsis) },
            )
        }
    }
}

@Composable
private fun Tags(f: SettingsFieldState, label: String, enabled: Boolean, tag: String) {
    val brand = localBrand.current
    // The draft is saved per field key, so typed but uncommitted text survives configuration
    // changes and starts empty for a different field.
    var draft by rememberSaveable(f.key) { mutableStateOf("") }
    fun commit() {
        // Input is trimmed and blank input is ignored, while the draft is always cleared. " vip "
        // adds "vip", and duplicates are not checked.
        draft.trim().takeIf { it.isNotEmpty() }?.let { f.values.add(it) }
        draft = ""
    }
    Text(label, color = brand.soft, style = MaterialTheme.typography.bodyMedium)
    FlowRow(Modifier.testTag(tag), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Chips are identified by index, so tapping one removes that position, but only while the
        // field is enabled.
        f.values.forEachIndexed { i, value ->
            InputChip(
                selected = false,
                onClick = { if (enabled) f.values.removeAt(i) },
                label = { Text(value) },
                trailingIcon = {
                    Icon(
                        Icons.Filled.Close, Words.t("settings_tag_remove", value),
                        Modifier.size(InputChipDefaults.IconSize),
                    )
                },
                enabled = enabled,
                modifier = Modifier.testTag("${tag}_chip$i"),
            )
        }
    }
    // A disabled field shows its chips without the add row, so no new tags can be typed.
    if (enabled) {
        // The button is greyed out while the draft is blank. The keyboard's Done still calls
        // commit, which then adds nothing.
        val canAdd = draft.isNotBlank()
        Row(verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(
                value = draft, onValueChange = { draft = it }, singleLine = true,
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                keyboardActions = KeyboardActions(onDone = { commit() }),
                label = { tagFieldLabel() },
                modifier = Modifier.weight(1f).testTag("${tag}Add"),
            )
            Spacer(Modifier.width(8.dp))
            // Tapping the button adds the trimmed draft, the same as pressing Done on the
            // keyboard.
            IconButton({ commit() }, Modifier.testTag("${tag}AddButton"), canAdd) {
                addTagIcon()
            }
        }
    }
}

/**
 * The input label and the add icon below share one Words key, so both say the same thing.
 */
@Composable private fun tagFieldLabel() = Text("+ ${Words.t("settings_tags_add")}")
@Composable private fun addTagIcon() = Icon(Icons.Filled.Add, Words.t("settings_tags_add"))

/** A field's plain-language choice meanings as a collapsible block. */
@Composable
private fun Choices(item: SettingsItem) {
    val brand = localBrand.current
    // The open state is saved under this key, starts closed, and resets if the item key changes.
    val open = rememberSaveable(item.key + "#choices") { mutableStateOf(false) }
    TextButton(
        { open.value = !open.value },
        Modifier.testTag("SettingsChoices_${item.key}"),
    ) {
        // The arrow flips between expand and collapse to show the current state.
        ButtonWords(
            if (open.value) Icons.Filled.ExpandLess else Icons.Filled.ExpandMore,
            Words.t("settings_choices"),
        )
    }
    Appearing(open.value) {
        // The whole block carries one content description for accessibility, taken from the same
        // localized title as the button.
        Column(
            Modifier.padding(start = 12.dp, end = 8.dp).semantics { contentDescription = Words.t("settings_choices") },
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // Each choice shows its label in bold followed by its meaning in a softer color.
            item.choices.forEach { c ->
                Text(c.label, color = brand.ink, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.SemiBold)
                Text(c.meaning, color = brand.soft, style = MaterialTheme.typography.bodySmall)
            }
            // The optional note is drawn last, after every choice, and only when it is not empty.
            item.choicesNote.takeIf { it.isNotEmpty() }?.let { FormNote(it) }
        }
    }
}
