package com.obrevik.posv3.ui.register

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue

/**
 * Field state that remembers the string the model last drew. One [TextFieldValue] is the truth of
 * what is on screen, rewritten by the model only when the user has not typed over it.
 */
class Typed(drawn: String) {
    var value by mutableStateOf(TextFieldValue(drawn))
    var drawn = drawn
        private set
    private var selectNext = false
    val changed: Boolean get() = value.text != drawn
    val text: String get() = value.text

    /** The model's string changed underneath the field. Write it unless the user typed it. */
    fun redraw(now: String, keepTyped: Boolean) {
        // Overwrite unless keepTyped is set, the field differs from drawn and the model string is
        // unchanged; only that case keeps the user's edit.
        if (!keepTyped || value.text == drawn || now != drawn) value = TextFieldValue(now)
        // drawn always advances, so changed compares against the newest model string.
        drawn = now
    }

    fun selectAll() {
        value = value.copy(selection = TextRange(0, value.text.length))
    }

    /** Selects the whole value and keeps it selected through the next update,
     *  so typing replaces it rather than appending. */
    fun reached() {
        selectAll()
        selectNext = true
    }

    fun take(v: TextFieldValue) {
        // An update with the same text and a collapsed selection would drop the selection
        // just made; keep it selected once more.
        if (selectNext && v.text == value.text && v.selection.collapsed) {
            selectNext = false
            value = v.copy(selection = TextRange(0, v.text.length))
            return
        }
        // Only a text change disarms the pending select-all; a selection-only update keeps it
        // armed.
        if (v.text != value.text) selectNext = false
        value = v
    }
}
