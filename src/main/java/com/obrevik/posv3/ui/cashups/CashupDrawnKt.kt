/*
 * Provides pieces of the cash-up screen: BigAmount, a large decimal amount field whose input is
 * cleaned by onAmountChanged; DenominationCount, a collapsible card that shows its counting
 * details only while open; and two date helpers. BigAmount keeps a local TextFieldValue so the
 * cursor and selection survive recomposition, but the caller's value always wins. The open flag,
 * amounts and piece counts are held by the caller and changed only through the callbacks.
 * phpFormat renders a LocalDateTime from a format string using a subset of PHP date() letters, and
 * isoMoment parses ISO local date-time text, using the current time when parsing fails.
 */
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
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.stateDescription
import com.obrevik.pos.core.DenominationLine
import com.obrevik.posv3.ui.Brand
import com.obrevik.posv3.ui.Motion
import com.obrevik.posv3.ui.localBrand
import com.obrevik.posv3.ui.common.Appearing
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.time.format.TextStyle
import java.util.Locale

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
    // Remembered once from the first value. Later changes to value reach the field through
    // displayValue, not through this initializer.
    var editing by remember { mutableStateOf(TextFieldValue(value)) }
    // The local state is reused only while its text matches the caller's value, so the selection
    // is kept. If the caller replaces or rejects the text (for example editing holds "12.3" and
    // value becomes ""), a fresh value is built with the cursor at the end.
    val displayValue = if (editing.text == value) editing else TextFieldValue(value, selection = TextRange(value.length))

    Column(modifier = modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(label, color = brand.ink, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyLarge)
        help?.let { Text(it, color = brand.muted, style = MaterialTheme.typography.bodyMedium) }
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The symbol goes before the field when after is false and after it when after is
            // true. A blank symbol is not shown on either side.
            if (!after && symbol.isNotBlank()) {
                Text(
                    symbol.trim(),
                    color = brand.muted,
                    fontSize = 22.sp,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.padding(end = 8.dp),
                )
            }
            // Every edit goes through onAmountChanged, so both the local state and the caller only
            // ever see cleaned text.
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
                            // Gaining focus selects the whole amount, so the first keystroke
                            // replaces it. This is skipped for read-only fields.
                            editing = displayValue.copy(selection = TextRange(0, displayValue.text.length))
                        }
                    },
            )
            // Mirror of the leading symbol, placed after the field with start padding instead.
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
        // The message appears under the row with the test tag "<tag>Error". A non-null error also
        // puts the field in its error state.
        error?.let { Text(it, color = MaterialTheme.colorScheme.error, modifier = Modifier.testTag("${tag}Error"), style = MaterialTheme.typography.bodySmall) }
    }
}

/**
 * Cleans a raw edit, stores it locally with the edit's selection, and tells the caller only when
 * the cleaned text differs from the caller's current value.
 */
private fun onAmountChanged(
    current: String,
    onChange: (String) -> Unit,
    editing: (TextFieldValue) -> Unit,
    next: TextFieldValue,
) {
    val raw = next.text
    // Commas are dropped and only digits and dots are kept, so "1,234.5x" becomes "1234.5".
    val cleaned = raw.replace(",", "").filter { it.isDigit() || it == '.' }
    // Text with at most one dot and at most two decimals is kept as it is. Otherwise the text
    // before the first dot is kept, and the later digits are joined with extra dots removed and
    // cut to two. For example, "12.345" becomes "12.34" and "1.2.3" becomes "1.23".
    val safe = when {
        cleaned.count { it == '.' } <= 1 && cleaned.substringAfter('.', "").length <= 2 -> cleaned
        cleaned.contains('.') -> cleaned.substringBefore('.') + "." + cleaned.substringAfter('.').filter { it != '.' }.take(2)
        else -> cleaned
    }
    editing(next.copy(text = safe))
    // When cleaning leaves the value unchanged, onChange is not called. This avoids a redundant
    // update when, for example, a third decimal is typed.
    if (safe != current) onChange(safe)
}

// Collapsible section for counting cash by denomination; the header toggles it open and closed.
@Composable
fun DenominationCount(
    open: Boolean,
    onOpen: (Boolean) -> Unit,
    lines: List<DenominationLine>,
    countTotal: String,
    pieces: Map<Long, String>,
    onPieces: (Long, String) -> Unit,
    errors: List<String>,
    prefix: String,
    onDone: (() -> Unit)? = null,
) {
    val brand = localBrand.current
    // The chevron turns 180 degrees when open. The turn is animated with Motion.enter(150).
    val rotation by animateFloatAsState(if (open) 180f else 0f, Motion.enter(150), label = "count-open")
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = MaterialTheme.shapes.large,
        color = MaterialTheme.colorScheme.surfaceContainerHigh,
    ) {
        Column(Modifier.fillMaxWidth()) {
            // The whole header row, at least 56dp tall, is the toggle. It asks the caller to flip
            // the state through onOpen and does not change open itself. Accessibility reads "open"
            // or "closed".
            Row(
                Modifier.fillMaxWidth()
                    .heightIn(min = 56.dp)
                    .clickable(role = Role.Button) { onOpen(!open) }
                    .padding(horizontal = 16.dp)
                    .testTag("${prefix}Count")
                    .semantics { stateDescription = if (open) "open" else "closed" },
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The title switches to the error colour whenever the errors list has any entries,
                // so problems stay visible while the section is closed.
                Text(
                    l("rpos_cashups_denominations"),
                    Modifier.weight(1f),
                    style = MaterialTheme.typography.titleSmall,
                    color = if (errors.isEmpty()) brand.ink else MaterialTheme.colorScheme.error,
                )
                Icon(
                    Icons.Filled.ExpandMore,
                    contentDescription = null,
                    modifier = Modifier.rotate(rotation),
                    tint = brand.soft,
                )
            }
            // Details are composed only while open. A null onDone is passed on as a no-op.
            Appearing(open) {
                denominationCountDetails(brand, lines, errors, pieces, onPieces, prefix, onDone ?: {}, countTotal)
            }
        }
    }
}

// ═════════════════════════════════════════════════════════════════════════════
// PHP date() subset
// ═════════════════════════════════════════════════════════════════════════════
fun phpFormat(t: LocalDateTime, format: String): String {
    // Day and month names always use English whatever the device locale. Numbers are formatted
    // with Locale.ROOT so the digits stay ASCII.
    val locale = Locale.ENGLISH
    val sb = StringBuilder()
    var i = 0
    while (i < format.length) {
        val c = format[i]
        // A backslash makes the next character literal. A backslash at the very end has nothing
        // after it, so it falls through and is copied as itself.
        if (c == '\\' && i + 1 < format.length) {
            sb.append(format[i + 1]); i += 2; continue
        }
        // Unlisted characters are copied unchanged. 'w' maps Sunday's value 7 to 0. 'g' and 'h'
        // use (hour + 11) % 12 + 1, so hour 0 gives 12 and hour 13 gives 1. 'y' pads year % 100,
        // so a remainder of 5 gives "05". 'z' subtracts 1 from dayOfYear, so the first day of the
        // year is 0.
        sb.append(
            when (c) {
                'd' -> "%02d".format(Locale.ROOT, t.dayOfMonth)
                'j' -> "${t.dayOfMonth}"
                'D' -> t.dayOfWeek.getDisplayName(TextStyle.SHORT, locale)
                'l' -> t.dayOfWeek.getDisplayName(TextStyle.FULL, locale)
                'N' -> "${t.dayOfWeek.value}"
                'w' -> "${t.dayOfWeek.value % 7}"
                'F' -> t.month.getDisplayName(TextStyle.FULL, locale)
                'M' -> t.month.getDisplayName(TextStyle.SHORT, locale)
                'm' -> "%02d".format(Locale.ROOT, t.monthValue)
                'n' -> "${t.monthValue}"
                't' -> "${t.toLocalDate().lengthOfMonth()}"
                'Y' -> "${t.year}"
                'y' -> "%02d".format(Locale.ROOT, t.year % 100)
                'a' -> if (t.hour < 12) "am" else "pm"
                'A' -> if (t.hour < 12) "AM" else "PM"
                'g' -> "${((t.hour + 11) % 12) + 1}"
                'h' -> "%02d".format(Locale.ROOT, ((t.hour + 11) % 12) + 1)
                'G' -> "${t.hour}"
                'H' -> "%02d".format(Locale.ROOT, t.hour)
                'i' -> "%02d".format(Locale.ROOT, t.minute)
                's' -> "%02d".format(Locale.ROOT, t.second)
                'z' -> "${t.dayOfYear - 1}"
                else -> "$c"
            }
        )
        // Ordinary characters advance by one, while escapes have already advanced by two above.
        i++
    }
    return sb.toString()
}

fun isoMoment(iso: String): LocalDateTime {
    return try {
        // The text must be a full local date and time with no zone or offset. A trailing offset or
        // "Z" makes parsing fail.
        LocalDateTime.parse(iso, DateTimeFormatter.ISO_LOCAL_DATE_TIME)
    } catch (_: Exception) {
        // Any parse failure quietly gives the current moment, so callers cannot tell bad input
        // from a real timestamp.
        LocalDateTime.now()
    }
}
