/*
 * Renders a cash-count panel for denominations, with one entry row per denomination, a summary
 * total and any count errors. DenominationCount takes the typed counts as strings keyed by each
 * line's value and reports edits back through onCountChange, so the caller owns the state and
 * passes it down again. PiecesBox is a right-aligned numeric field that keeps its own
 * TextFieldValue only so that cursor and selection survive recomposition. The text itself always
 * comes from the caller's typed value.
 */
package com.obrevik.posv3.ui.cashups

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.obrevik.pos.core.DenominationLine
import com.obrevik.posv3.ui.Brand
import com.obrevik.posv3.ui.common.LocalTablet

/**
 * Stateless panel: counts, the total string and errors all come from the caller, and every edit
 * goes out through onCountChange keyed by the denomination's value.
 */
@Composable
private fun DenominationCount(
    brand: Brand,
    denominations: List<DenominationLine>,
    countErrors: List<String>,
    counts: Map<Long, String>,
    onCountChange: (Long, String) -> Unit,
    testTag: String,
    onDone: () -> Unit = {},
    billsInCountTotal: String = "",
) {
    RposPanel(title = l("rpos_cashups_count_title")) {
        Column(
            Modifier.fillMaxWidth().padding(start = 16.dp, end = 16.dp, bottom = 16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text(
                l("rpos_cashups_denominations_help"),
                color = brand.muted,
                style = MaterialTheme.typography.bodySmall,
            )
            // Read once per composition, so every row in one pass uses the same layout, and all
            // rows get the same callbacks and tag prefix.
            val tablet = LocalTablet.current
            denominations.forEach { line ->
                val text = counts[line.value] ?: ""
                if (tablet) TabletLine(line, text, onCountChange, testTag, onDone)
                else PhoneLine(line, text, onCountChange, testTag, onDone)
            }
            HorizontalDivider(color = brand.line)
            // Merging descendants makes the label and the total read as one accessibility node.
            Row(
                Modifier.fillMaxWidth().semantics(mergeDescendants = true) {},
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // weight(1f) makes the label take the spare width, which pushes the total to the
                // row's end.
                Text(
                    l("rpos_cashups_denomination_total"),
                    Modifier.weight(1f),
                    color = brand.ink,
                    fontWeight = FontWeight.SemiBold,
                )
                // Shown exactly as given, with no formatting here; with the default "", the value
                // cell is blank.
                Text(
                    billsInCountTotal,
                    Modifier.testTag("${testTag}CountTotal"),
                    color = brand.ink,
                    fontWeight = FontWeight.SemiBold,
                )
            }
            // Each error gets its own Text, and all of them share one test tag, so tests see
            // several nodes under that tag.
            countErrors.forEach { err ->
                Text(
                    err,
                    Modifier.testTag("${testTag}CountErrors"),
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}

/**
 * Right-aligned numeric entry box for the piece count of one denomination.
 */
@Composable
private fun PiecesBox(
    line: DenominationLine,
    typed: String,
    onPieces: (Long, String) -> Unit,
    prefix: String,
    onDone: (() -> Unit)?,
    modifier: Modifier = Modifier,
) {
    // Keep the local selection while the text still matches; otherwise show the new text
    // with the cursor at the end.
    var box by remember { mutableStateOf(TextFieldValue(typed)) }
    // If typed is "12" and the box holds "12", the local selection is kept; if the caller changes
    // typed to "", the field shows "" with the cursor at 0.
    val display = if (box.text == typed) box else TextFieldValue(typed, TextRange(typed.length))
    // onPieces fires only when the text differs from typed, so moving the cursor or selection
    // alone never notifies the caller. box stores every change, which lets the selection persist
    // while the text still matches.
    OutlinedTextField(
        display,
        { next ->
            if (next.text != typed) onPieces(line.value, next.text)
            box = next
        },
        modifier
            .testTag("${prefix}Pieces${line.value}")
            .semantics {
                // Expose the denomination label to accessibility services.
                contentDescription = line.label
            }
            .onFocusChanged {
                // Select all text when the field gains focus.
                if (it.isFocused) box = display.copy(selection = TextRange(0, display.text.length))
            },
        textStyle = LocalTextStyle.current.copy(textAlign = TextAlign.End),
        placeholder = { Text("0") },
        isError = line.error,
        singleLine = true,
        keyboardOptions = KeyboardOptions(
            keyboardType = KeyboardType.Number,
            imeAction = if (onDone != null) ImeAction.Done else ImeAction.Next,
        ),
        keyboardActions = KeyboardActions(onDone = { onDone?.invoke() }),
    )
}
