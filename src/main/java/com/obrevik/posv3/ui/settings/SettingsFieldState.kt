package com.obrevik.posv3.ui.settings

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.obrevik.pos.core.SettingsField
import com.obrevik.pos.core.SettingsItem

// The mutable state of one settings field, read and written directly by the composables that show it.
class SettingsFieldState(val item: SettingsItem, val step: Int) {
    /**
     * Only code inside this module can write this. Composables can read it but not change it.
     */
    var locked: Boolean = false
        internal set

    val key: String get() = item.key
    val kind: String get() = item.kind

    // A check field offering exactly two options.
    val pair: Boolean get() = kind == "check" && item.options.size == 2

    // Scalars. A select whose value isn't one of its options starts on the first option.
    var text by mutableStateOf(
        if (kind == "select" && item.options.isNotEmpty())
            if (item.options.any { it.value == item.value }) item.value else item.options.first().value
        else item.value
    )
    /**
     * Starts as null, which stands for no error on the field.
     */
    var error by mutableStateOf<String?>(null)

    // multi / tags
    val values: SnapshotStateList<String> = mutableStateListOf<String>().apply { addAll(item.values) }

    /**
     * Only the exact text "1" counts as on. Any other value, including an empty one, reads as off.
     */
    val on: Boolean get() = text == "1"

    // The fields this one posts back. Multi-selects post their values as a list, together with
    // a `_shown` marker so an emptied selection still reaches the server.
    fun posted(): List<SettingsField> = when {
        // An unchecked box still posts its key with an empty value, rather than being left out.
        kind == "check" -> listOf(SettingsField(key, if (on) "1" else "", false, emptyList()))
        kind == "multi" || kind == "tags" -> listOf(
            SettingsField("${key}_shown", "1", false, emptyList()),
            SettingsField(key, "", true, values.toList()),
        )
        kind == "radio" || kind == "segmented" ->
            // Posted only once one of the field's own options is selected.
            if (item.options.any { it.value == text }) listOf(SettingsField(key, text, false, emptyList())) else emptyList()
        else -> listOf(SettingsField(key, text, false, emptyList()))
    }
}
