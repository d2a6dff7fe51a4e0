package com.obrevik.posv3.ui.cashups

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.obrevik.pos.core.DenominationLine
import com.obrevik.posv3.ui.LocalBrand
import com.obrevik.posv3.ui.common.FilledTonalIconButton

@Composable
private fun TabletLine(
    line: DenominationLine,
    value: String,
    onChange: (Long, String) -> Unit,
    tag: String,
    onEnter: () -> Unit,
) {
    val brand = LocalBrand.current
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The label switches to the danger colour while the line is flagged in error.
        Text(
            line.label,
            modifier = Modifier.width(72.dp),
            color = if (line.error) brand.danger else brand.ink,
            fontWeight = FontWeight.SemiBold,
        )
        Text("×", color = brand.soft)
        PiecesBox(line, value, onChange, tag, onEnter, Modifier.width(110.dp))
        // The test tag joins tag with the denomination value, using the same scheme as the phone
        // layout.
        Text(
            line.lineText,
            modifier = Modifier.weight(1f).testTag("${tag}Line${line.value}"),
            color = brand.ink,
            textAlign = TextAlign.End,
        )
    }
}

@Composable
private fun PhoneLine(
    line: DenominationLine,
    value: String,
    onChange: (Long, String) -> Unit,
    tag: String,
    onEnter: () -> Unit,
) {
    val brand = LocalBrand.current
    // Blank or non-numeric text gives null, while " 4 " counts as 4.
    val count = value.trim().toLongOrNull()
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            line.label,
            modifier = Modifier.width(58.dp),
            color = if (line.error) brand.danger else brand.ink,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
        )
        // Stepping down from 1 clears the box instead of writing "0", and "3" becomes "2". The
        // button is enabled only for a parsed count above zero.
        FilledTonalIconButton(
            onClick = {
                val next = count ?: 0L
                onChange(line.value, if (next <= 1L) "" else (next - 1L).toString())
            },
            modifier = Modifier.size(48.dp).testTag("${tag}Less${line.value}"),
            enabled = count != null && count > 0L,
        ) {
            Icon(
                Icons.Filled.Remove,
                contentDescription = l("rpos_cashups_denominations") + ": " + line.label + " \u2212",
            )
        }
        PiecesBox(line, value, onChange, tag, onEnter, Modifier.width(76.dp))
        // A blank box counts as zero, so + turns "" into "1".
        FilledTonalIconButton(
            onClick = { onChange(line.value, ((count ?: 0L) + 1L).toString()) },
            modifier = Modifier.size(48.dp).testTag("${tag}More${line.value}"),
            enabled = value.isBlank() || count != null, // never overwrite an invalid box
        ) {
            Icon(
                Icons.Filled.Add,
                contentDescription = l("rpos_cashups_denominations") + ": " + line.label + " +",
            )
        }
        Text(
            line.lineText,
            modifier = Modifier.weight(1f).testTag("${tag}Line${line.value}"),
            color = brand.ink,
            textAlign = TextAlign.End,
            softWrap = false,
            maxLines = 1,
        )
    }
}

@Composable
private fun PiecesBox(
    line: DenominationLine,
    value: String,
    onChange: (Long, String) -> Unit,
    tag: String,
    onEnter: () -> Unit,
    modifier: Modifier,
) {
    // Keyed by tag and denomination so a box reused for another line starts from that line's value
    // and does not keep the old text and cursor.
    var field by remember(tag, line.value) { mutableStateOf(TextFieldValue(value)) }
    // Follow changes made outside the field, such as the +/- buttons.
    if (value != field.text) {
        // Runs again for each new outside value and puts the cursor at the end, so pressing + on
        // "9" shows "10" with the caret after the zero.
        LaunchedEffect(value, tag, line.value) {
            field = TextFieldValue(value, selection = TextRange(value.length))
        }
    }
    OutlinedTextField(
        value = field,
        onValueChange = {
            if (it.text.length <= 6) {
                // Only edits of up to six characters are kept. A longer edit is dropped and the
                // box keeps its previous text.
                field = it
                // Cursor or selection moves keep the same text, so they do not call onChange.
                if (it.text != value) onChange(line.value, it.text)
            }
        },
        modifier = modifier.testTag("${tag}Pieces${line.value}"),
        keyboardOptions = KeyboardOptions(
            keyboardType = KeyboardType.Number,
            imeAction = ImeAction.Done,
        ),
        keyboardActions = KeyboardActions(onDone = { onEnter() }),
        singleLine = true,
        textStyle = LocalTextStyle.current.copy(
            textAlign = TextAlign.End,
            fontWeight = FontWeight.Bold,
        ),
        prefix = { Text("×") },
        label = {
            Text(
                l("rpos_cashups_denominations") + ": " + line.label,
                softWrap = false,
                maxLines = 1,
            )
        },
        isError = field.text.isNotEmpty() && field.text != value,
    )
}
