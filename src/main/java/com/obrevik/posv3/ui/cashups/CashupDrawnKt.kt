package com.obrevik.posv3.ui.cashups

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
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
import androidx.compose.ui.unit.sp
import com.obrevik.posv3.ui.LocalBrand

/**
 * Amount entry field whose symbol goes before the field, or after it when after is true. A blank
 * symbol is not shown.
 */
@Composable
fun BigAmount(
    label: String,
    value: String,
    onChange: (String) -> Unit,
    symbol: String,
    after: Boolean,
    tag: String,
    error: String? = null,
    readOnly: Boolean = false,
    placeholder: String = "0.00",
    onDone: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
    help: String? = null,
) {
    val brand = LocalBrand.current
    var editing by remember { mutableStateOf(TextFieldValue(value)) }
    // When the caller's value differs from the local text, the value was changed or rejected
    // outside this field, so it is rebuilt with the cursor at the end; otherwise the local
    // selection is kept.
    val displayValue = if (editing.text == value) editing else TextFieldValue(value, selection = TextRange(value.length))

    Column(modifier = modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(label, color = brand.ink, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyLarge)
        help?.let { Text(it, color = brand.muted, style = MaterialTheme.typography.bodyMedium) }
        Row(verticalAlignment = Alignment.CenterVertically) {
            if (!after && symbol.isNotBlank()) {
                Text(
                    symbol.trim(),
                    color = brand.muted,
                    fontSize = 22.sp,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.padding(end = 8.dp),
                )
            }
            OutlinedTextField(
                value = displayValue,
                onValueChange = { next ->
                    onAmountChanged(value, onChange, { editing = it }, next)
                },
                readOnly = readOnly,
                textStyle = LocalTextStyle.current.copy(
                    fontSize = 22.sp,
                    fontWeight = FontWeight.SemiBold,
                    textAlign = TextAlign.End,
                ),
                placeholder = { Text(placeholder, Modifier.fillMaxWidth(), fontSize = 22.sp, textAlign = TextAlign.End) },
                singleLine = true,
                isError = error != null,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal, imeAction = if (onDone == null) ImeAction.Next else ImeAction.Done),
                keyboardActions = KeyboardActions(onDone = { onDone?.invoke() }),
                modifier = Modifier
                    .weight(1f)
                    .testTag(tag)
                    .semantics { contentDescription = label }
                    .onFocusChanged { focus ->
                        if (focus.isFocused && !readOnly) {
                            // Focusing selects the whole amount so the first keystroke replaces
                            // it; read-only fields keep their selection.
                            editing = displayValue.copy(selection = TextRange(0, displayValue.text.length))
                        }
                    },
            )
            if (after && symbol.isNotBlank()) {
                Text(
                    symbol.trim(),
                    color = brand.muted,
                    fontSize = 22.sp,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.padding(start = 8.dp),
                )
            }
        }
        // The error text is tagged with the field tag plus "Error", e.g. "drawn" gives
        // "drawnError".
        error?.let { Text(it, color = MaterialTheme.colorScheme.error, modifier = Modifier.testTag("${tag}Error"), style = MaterialTheme.typography.bodySmall) }
    }
}

private fun onAmountChanged(
    current: String,
    onChange: (String) -> Unit,
    editing: (TextFieldValue) -> Unit,
    next: TextFieldValue,
) {
    val raw = next.text
    // Commas are stripped, and minus signs and any other non-digit characters are dropped.
    val cleaned = raw.replace(",", "").filter { it.isDigit() || it == '.' }
    val safe = when {
        // With no dot, substringAfter yields "", so plain whole numbers pass through unchanged.
        cleaned.count { it == '.' } <= 1 && cleaned.substringAfter('.', "").length <= 2 -> cleaned
        // Too many dots or decimals: keep the whole part, join every later digit, drop extra dots
        // and cut to two decimals, so "12.3.45" becomes "12.34" and "1.234" becomes "1.23".
        cleaned.contains('.') -> cleaned.substringBefore('.') + "." + cleaned.substringAfter('.').filter { it != '.' }.take(2)
        else -> cleaned
    }
    editing(next.copy(text = safe))
    // Selection-only edits and edits the cleanup reduces back to the current value do not call
    // onChange.
    if (safe != current) onChange(safe)
}
