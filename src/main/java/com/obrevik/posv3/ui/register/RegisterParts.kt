/*
 * Provides reusable Compose parts for the register screen: coloured notice bars, a snack that
 * closes on a timer, button colour sets and labelled buttons, compact and suggestion text fields,
 * a dropdown chip, label/value rows, and two layout helpers. Colours come from MaterialTheme and
 * the LocalBrand composition local, so these parts follow the current theme and its dark flag. The
 * input parts keep no text of their own. SmallField reads and writes through a Typed object, and
 * the suggestion fields pass every edit up through callbacks and show a menu from a list the
 * caller supplies. Both SmallField and SuggestFieldContent use the onEnter modifier, so a hardware
 * Enter submits the same way as the soft keyboard's action key. keyboardRoom feeds a position
 * recorded during one layout pass into later measurements, and HeaderOverList lets one scroll
 * state be moved both by its own verticalScroll and by a nested list.
 */
package com.obrevik.posv3.ui.register

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Error
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.obrevik.posv3.ui.LocalBrand
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import com.obrevik.posv3.Words
import com.obrevik.posv3.ui.common.IconButton
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Snackbar
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.text.style.TextOverflow
import kotlinx.coroutines.delay
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuAnchorType
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldColors
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.AssistChipDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.runtime.setValue
import com.obrevik.posv3.ui.common.AssistChip
import androidx.compose.runtime.MutableState
import com.obrevik.posv3.ui.common.Button
import com.obrevik.posv3.ui.common.FilledTonalButton
import com.obrevik.posv3.ui.common.TextButton
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.isImeVisible
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.findRootCoordinates
import androidx.compose.ui.layout.layout
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.unit.Constraints
import kotlin.math.roundToInt
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp

/**
 * Coloured notice bar for a [severity], with a title, a message and optional
 * close and action controls.
 */
@Composable
internal fun MessageBar(
    severity: Severity,
    title: String,
    message: String,
    modifier: Modifier = Modifier,
    onClose: (() -> Unit)? = null,
    action: (@Composable () -> Unit)? = null,
) {
    // brand supplies the warning and success colours and the dark flag that the severity switches
    // below depend on.
    val brand = LocalBrand.current
    val colorScheme = MaterialTheme.colorScheme
    // Warning has no Material container role, so one is built by blending brand.warning at 20%
    // alpha (dark) or 14% (light) over surfaceContainerLow; compositeOver gives an opaque colour,
    // and its text uses plain onSurface.
    val (container, onContainer) = when (severity) {
        Severity.INFO -> colorScheme.secondaryContainer to colorScheme.onSecondaryContainer
        Severity.SUCCESS -> colorScheme.tertiaryContainer to colorScheme.onTertiaryContainer
        Severity.WARNING ->
            brand.warning.copy(alpha = if (brand.dark) 0.20f else 0.14f).compositeOver(colorScheme.surfaceContainerLow) to
                colorScheme.onSurface
        Severity.ERROR -> colorScheme.errorContainer to colorScheme.onErrorContainer
    }
    // The accent tints the icon, the gradient and the border. In the dark theme, success uses
    // brand.success instead of tertiary and error uses onErrorContainer instead of error.
    val primary = when (severity) {
        Severity.INFO -> colorScheme.primary
        Severity.SUCCESS -> if (brand.dark) brand.success else colorScheme.tertiary
        Severity.WARNING -> brand.warning
        Severity.ERROR -> if (brand.dark) colorScheme.onErrorContainer else colorScheme.error
    }
    val icon = when (severity) {
        Severity.INFO -> Icons.Filled.Info
        Severity.SUCCESS -> Icons.Filled.CheckCircle
        Severity.WARNING -> Icons.Filled.Warning
        Severity.ERROR -> Icons.Filled.Error
    }
    val shape = MaterialTheme.shapes.large
    // Recomputed only when title or message changes. The trim removes the joining space when
    // either part is empty, so title "" and message "Saved" give "Saved".
    val description = remember(title, message) { "$title $message".trim() }
    // The description set here gives the whole bar a single spoken label made of the title and
    // message.
    Surface(
        modifier = modifier.fillMaxWidth().semantics { contentDescription = description },
        shape = shape,
        color = container,
        contentColor = onContainer,
    ) {
        // The gradient runs from the accent at 16% alpha at the top-left to the plain container at
        // pixel offset (900, 260); past that point the container colour shows. The 1dp border uses
        // the same shape so it follows the rounded corners.
        Box(
            modifier = Modifier
                .background(
                    Brush.linearGradient(
                        colors = listOf(primary.copy(alpha = 0.16f), container),
                        start = Offset.Zero,
                        end = Offset(900f, 260f),
                    ),
                )
                .border(1.dp, primary.copy(alpha = 0.18f), shape),
        ) {
            // mergeDescendants folds the children into one accessibility node, so the close button
            // and action are reached through the merged bar.
            Column(
                modifier = Modifier
                    .padding(start = 10.dp, top = 10.dp, end = 10.dp, bottom = 10.dp)
                    .semantics(mergeDescendants = true) {},
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.Top,
                ) {
                    // The icon has no description, so the severity is only reachable through the
                    // title and message text.
                    Icon(
                        imageVector = icon,
                        contentDescription = null,
                        tint = primary,
                        modifier = Modifier.padding(top = 1.dp),
                    )
                    Spacer(Modifier.width(10.dp))
                    // Title + message are one live-announced block (a11y).
                    Column(
                        modifier = Modifier.weight(1f)
                            .semantics { liveRegion = LiveRegionMode.Polite },
                    ) {
                        Text(
                            title,
                            style = MaterialTheme.typography.labelLarge,
                            fontWeight = FontWeight.Bold,
                            color = onContainer
                        )
                        Spacer(Modifier.height(1.dp))
                        Text(
                            message,
                            style = MaterialTheme.typography.bodySmall,
                            color = onContainer
                        )
                    }
                    // The close control appears only when onClose is given. Zero content padding
                    // keeps the button tight around the 18dp glyph.
                    if (onClose != null) {
                        Spacer(Modifier.width(6.dp))
                        TextButton(onClick = onClose, contentPadding = PaddingValues(0.dp)) {
                            Icon(Icons.Filled.Close, contentDescription = "Dismiss", modifier = Modifier.size(18.dp))
                        }
                    }
                }
                // The optional action sits under the text, indented 26dp from the column's start,
                // with 8dp of space above it.
                action?.let {
                    Spacer(Modifier.height(8.dp))
                    Box(modifier = Modifier.padding(start = 26.dp)) { it() }
                }
            }
        }
    }
}

// Content of the message bar: an icon, a title and body text, an optional
// action row, and an optional close button.
@Composable
private fun messageBarContent(
    icon: ImageVector,
    iconTint: Color,
    contentColor: Color,
    title: String,
    body: String,
    action: (@Composable () -> Unit)?,
    onClose: (() -> Unit)?,
) {
    // The end padding drops to 4dp when a close button is present, because that 40dp button brings
    // its own 4dp start padding.
    Row(
        modifier = Modifier
            .padding(start = 16.dp, end = if (onClose != null) 4.dp else 16.dp, top = 12.dp, bottom = 12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        Icon(
            icon,
            contentDescription = null,
            tint = iconTint,
            modifier = Modifier.padding(top = 1.dp).size(22.dp),
        )
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f).padding(top = 2.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            // An empty title or body is left out entirely, so spacedBy(2.dp) only puts space
            // between the rows that are actually shown.
            if (title.isNotEmpty()) {
                Text(title, color = contentColor, style = MaterialTheme.typography.titleSmall)
            }
            if (body.isNotEmpty()) {
                Text(body, color = contentColor, style = MaterialTheme.typography.bodyMedium)
            }
            // The action row gets an extra 4dp above it, on top of the column's 2dp spacing.
            if (action != null) Row(modifier = Modifier.padding(top = 4.dp)) { action() }
        }
        if (onClose != null) {
            // Unlike MessageBar's "Dismiss", this close label comes from Words.t with the key
            // "close".
            IconButton(
                onClick = onClose,
                modifier = Modifier.padding(start = 4.dp).size(40.dp)
            ) {
                Icon(
                    Icons.Filled.Close,
                    contentDescription = Words.t("close"),
                    tint = contentColor,
                    modifier = Modifier.size(20.dp)
                )
            }
        }
    }
}

/**
 * Part of the register screen's helper file: a timed snack bar with a close button,
 * an icon with a word, and button colour sets for success and danger actions.
 */

@Composable
internal fun PassingSnack(text: String, onClose: () -> Unit, modifier: Modifier = Modifier) {
    // Closes the snack by itself six seconds after its text was shown.
    val onCloseAfterDelay by rememberUpdatedState(onClose)
    // Keyed on text, so a new text cancels the running six-second wait and starts it again, while
    // recomposing with the same text leaves the timer alone. Because of rememberUpdatedState, the
    // latest onClose runs even if the caller passed a new lambda during the wait.
    LaunchedEffect(text) {
        delay(6000)
        onCloseAfterDelay()
    }
    // The dismiss icon calls onClose at once. The timer keeps running until this composable leaves
    // composition or text changes.
    Snackbar(modifier = modifier.semantics { contentDescription = text },
        dismissAction = { IconButton(onClick = onClose) { Icon(Icons.Filled.Close, null) } }) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Filled.CheckCircle, null, Modifier.size(20.dp),
                tint = MaterialTheme.colorScheme.inversePrimary)
            Spacer(Modifier.width(12.dp))
            // Long text wraps to at most three lines and then ends in an ellipsis.
            Text(text, maxLines = 3, overflow = TextOverflow.Ellipsis)
        }
    }
}

// Keeps icon + word together and truncates instead of wrapping.
@Composable
internal fun RowScope.IconWords(icon: ImageVector, words: String, tint: Color = Color.Unspecified) {
    // With the default Color.Unspecified, the icon takes the surrounding content colour, such as
    // the enclosing button's content colour.
    val t = if (tint == Color.Unspecified) LocalContentColor.current else tint
    Icon(icon, null, Modifier.size(18.dp), tint = t)
    Spacer(Modifier.width(8.dp))
    // One line only, so a narrow button cuts the words short instead of growing taller.
    Text(words, maxLines = 1, overflow = TextOverflow.Ellipsis)
}

@Composable
internal fun successColors(): ButtonColors {
    // The container uses the brand's success colour, and the content uses the theme's onTertiary.
    val b = LocalBrand.current
    return ButtonDefaults.buttonColors(
        containerColor = b.success,
        contentColor = MaterialTheme.colorScheme.onTertiary
    )
}

/**
 * Uses the theme's error pair, so it follows the light and dark schemes.
 */
@Composable
internal fun dangerColors(): ButtonColors = ButtonDefaults.buttonColors(
    containerColor = MaterialTheme.colorScheme.error,
    contentColor = MaterialTheme.colorScheme.onError
)

/** Calls [onEnter] on Enter / NumPad Enter key-down and consumes both Enter key events. */
fun Modifier.onEnter(onEnter: () -> Unit): Modifier = this.onPreviewKeyEvent { e ->
    if ((e.key == Key.Enter || e.key == Key.NumPadEnter)) {
        // Only KeyDown calls onEnter, so one press runs it once. The matching KeyUp also returns
        // true. Because this is a preview handler, neither event reaches the child, so a text
        // field under it never gets the Enter key.
        if (e.type == KeyEventType.KeyDown) onEnter()
        true
    } else false
}

/**
 * Compact single-line field bound to [typed]. Calls [Typed.reached] when focus is
 * first gained, [onLeave] when focus is lost, and [onDone] on Enter or IME Done.
 */
@Composable
fun SmallField(
    typed: Typed,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    align: TextAlign = TextAlign.End,
    keyboardType: KeyboardType = KeyboardType.Decimal,
    name: String = "",
    onDone: () -> Unit,
    onLeave: () -> Unit
) {
    val brand = LocalBrand.current
    val interaction = remember { MutableInteractionSource() }
    // Previous focus state, so focus gains and losses can be told apart.
    val hasFocused = remember { mutableStateOf(false) }
    // Remembered per `typed` instance so BasicTextField gets a stable onValueChange.
    val value = typed.value
    // typed::take is a bound reference, recreated only when a different Typed instance is passed.
    val onValueChange = remember(typed) { typed::take }
    // Compose reports the initial focus state when the field is attached. Because hasFocused
    // starts false, an unfocused start triggers nothing. reached runs only on a false-to-true
    // change, and onLeave only on a true-to-false change.
    val onFocusChanged = remember(typed, onLeave) {
        { focusState: FocusState ->
            if (focusState.isFocused && !hasFocused.value) typed.reached()
            if (!focusState.isFocused && hasFocused.value) onLeave()
            // The stored state is updated after both checks, so the checks always compare against
            // the previous state.
            hasFocused.value = focusState.isFocused
        }
    }
    // onEnter is chained after onFocusChanged on the same modifier, so a hardware Enter calls
    // onDone just as the IME Done action does.
    val styledMod = modifier
        .heightIn(min = 44.dp)
        .onFocusChanged(onFocusChanged)
        .onEnter(onDone)
        .semantics {
            // A blank name adds no description.
            if (name.isNotEmpty()) contentDescription = name
        }
    // A disabled field draws its text in brand.muted instead of brand.ink.
    val textStyle = MaterialTheme.typography.bodyLarge.copy(
        color = if (enabled) brand.ink else brand.muted,
        textAlign = align
    )
    val keyboardOptions = KeyboardOptions(keyboardType = keyboardType, imeAction = ImeAction.Done)
    // The IME action is fixed to Done, so this is the only soft-keyboard action that calls onDone.
    val keyboardActions = KeyboardActions(onDone = { onDone() })
    val cursorColor = SolidColor(MaterialTheme.colorScheme.primary)
    // The field's value comes from typed.value, while the decoration box gets typed.text to decide
    // whether the field is empty. Sharing the interaction source lets the outline show focus.
    BasicTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = styledMod,
        enabled = enabled,
        interactionSource = interaction,
        textStyle = textStyle,
        keyboardOptions = keyboardOptions,
        keyboardActions = keyboardActions,
        singleLine = true,
        cursorBrush = cursorColor,
        decorationBox = { innerTextField ->
            OutlinedTextFieldDefaults.DecorationBox(
                value = typed.text,
                innerTextField = innerTextField,
                enabled = enabled,
                singleLine = true,
                visualTransformation = VisualTransformation.None,
                interactionSource = interaction,
                contentPadding = PaddingValues(horizontal = 10.dp, vertical = 10.dp)
            )
        }
    )
}

/**
 * A tonal variant of dangerColors that uses the softer errorContainer pair.
 */
@Composable
fun dangerTonalColors(): ButtonColors = ButtonDefaults.filledTonalButtonColors(
    containerColor = MaterialTheme.colorScheme.errorContainer,
    contentColor = MaterialTheme.colorScheme.onErrorContainer
)

// Filled pill-style field colours: raised container, no indicator line.
@Composable
fun pillColors(): TextFieldColors = TextFieldDefaults.colors(
    focusedContainerColor = MaterialTheme.colorScheme.surfaceContainerHigh,
    unfocusedContainerColor = MaterialTheme.colorScheme.surfaceContainerHigh,
    disabledContainerColor = MaterialTheme.colorScheme.surfaceContainerHigh,
    errorContainerColor = MaterialTheme.colorScheme.surfaceContainerHigh,
    focusedIndicatorColor = Color.Transparent,
    unfocusedIndicatorColor = Color.Transparent,
    disabledIndicatorColor = Color.Transparent,
    errorIndicatorColor = Color.Transparent
)

/**
 * A text field with a dropdown whose contents the caller owns. The menu is open exactly when found
 * has at least one entry, so null and an empty list both hide it.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun SuggestField(
    value: TextFieldValue,
    onType: (TextFieldValue) -> Unit,
    found: List<SuggestionChoice>?,
    onSubmit: (String) -> Unit,
    onDismiss: () -> Unit,
    label: String?,
    placeholder: String?,
    modifier: Modifier = Modifier,
    leading: ImageVector? = null,
    enabled: Boolean = true,
    keyboardType: KeyboardType = KeyboardType.Text,
    imeAction: ImeAction = ImeAction.Search,
    onFocus: (Boolean) -> Unit = {},
    supporting: String? = null,
    isError: Boolean = false,
    pill: Boolean = false,
    action: (@Composable () -> Unit)? = null
) {
    // The menu is open whenever there are suggestions to show.
    val expanded = !found.isNullOrEmpty()
    // Only close requests are forwarded, as onDismiss. Open requests, such as a tap on the field,
    // are ignored because expanded is derived from found.
    ExposedDropdownMenuBox(
        expanded,
        { open -> if (!open) onDismiss() },
        modifier
    ) {
        // The PrimaryEditable anchor keeps the field typeable while the menu is open. Any IME
        // action submits the current text through onAny, whatever imeAction is set.
        TextField(
            value = value,
            onValueChange = onType,
            modifier = Modifier
                .menuAnchor(ExposedDropdownMenuAnchorType.PrimaryEditable, enabled)
                .fillMaxWidth()
                .onFocusChanged { onFocus(it.isFocused) },
            enabled = enabled,
            label = label?.let { text -> { Text(text) } },
            placeholder = placeholder?.let { text -> { Text(text) } },
            leadingIcon = leading?.let { icon -> { Icon(icon, contentDescription = null) } },
            trailingIcon = action,
            supportingText = supporting?.let { text -> { Text(text) } },
            isError = isError,
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = keyboardType, imeAction = imeAction),
            keyboardActions = KeyboardActions(onAny = { onSubmit(value.text) }),
            shape = if (pill) CircleShape else TextFieldDefaults.shape,
            colors = if (pill) pillColors() else TextFieldDefaults.colors()
        )
        // Nothing here clears found, so after a pick the menu stays open until the caller passes a
        // null or empty list.
        ExposedDropdownMenu(expanded = expanded, onDismissRequest = onDismiss) {
            // The label is shown and the value submitted; a note row (empty value) cannot be picked.
            found?.forEach { choice ->
                DropdownMenuItem(
                    text = { Text(choice.label) },
                    onClick = { onSubmit(choice.value) },
                    enabled = choice.value.isNotEmpty()
                )
            }
        }
    }
}

// Content of the SuggestField dropdown box: the anchored text field (pill or outlined)
// and the menu listing the suggestion choices.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ExposedDropdownMenuBoxScope.SuggestFieldContent(
    value: TextFieldValue,
    onValueChange: (TextFieldValue) -> Unit,
    choices: List<SuggestionChoice>?,
    onSubmit: (String?) -> Unit,
    onFocusChanged: (Boolean) -> Unit,
    label: String?,
    placeholder: String?,
    leadingIcon: ImageVector?,
    trailingIcon: @Composable (() -> Unit)?,
    supportingText: String?,
    isError: Boolean,
    enabled: Boolean,
    keyboardType: KeyboardType,
    imeAction: ImeAction,
    pill: Boolean,
    expanded: Boolean,
    onDismiss: () -> Unit,
) {
    // Every variant shares this anchor. A hardware Enter calls onSubmit(null) instead of passing
    // the text, leaving the caller to read its own value.
    val anchor = Modifier
        .fillMaxWidth()
        .menuAnchor(ExposedDropdownMenuAnchorType.PrimaryEditable, enabled)
        .onFocusChanged { onFocusChanged(it.isFocused) }
        .onEnter { onSubmit(null) }
    val kbOpts = KeyboardOptions(keyboardType = keyboardType, imeAction = imeAction)
    // Only Done, Go and Search submit; other IME actions such as Next do nothing here.
    val kbActions = KeyboardActions(
        onDone = { onSubmit(null) },
        onGo = { onSubmit(null) },
        onSearch = { onSubmit(null) },
    )
    if (pill) {
        // The pill variant has no visible label, so the label is spoken through semantics instead.
        // With label null and placeholder "Search", the description is "Search".
        val description = label ?: placeholder.orEmpty()
        // Clear button (when there is text) followed by the caller's trailing icon.
        val trailing: (@Composable () -> Unit)? =
            if (value.text.isEmpty() && trailingIcon == null) {
                null
            } else {
                {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        if (value.text.isNotEmpty()) {
                            IconButton(
                                onClick = {
                                    // Clearing the field also closes the dropdown.
                                    onValueChange(TextFieldValue(""))
                                    onDismiss()
                                },
                            ) {
                                Icon(Icons.Default.Close, contentDescription = "Clear")
                            }
                        }
                        trailingIcon?.invoke()
                    }
                }
            }
        TextField(
            value = value,
            onValueChange = onValueChange,
            modifier = anchor.semantics {
                if (description.isNotEmpty()) contentDescription = description
            },
            enabled = enabled,
            placeholder = placeholder?.let {
                { Text(it, maxLines = 1, overflow = TextOverflow.Ellipsis) }
            },
            leadingIcon = leadingIcon?.let { { Icon(it, null) } },
            trailingIcon = trailing,
            supportingText = supportingText?.let { { Text(it) } },
            isError = isError,
            keyboardOptions = kbOpts,
            keyboardActions = kbActions,
            singleLine = true,
            shape = CircleShape,
            colors = pillColors(),
        )
    } else {
        // The outlined variant shows the label visibly and uses the caller's trailing icon as
        // given, without a clear button.
        OutlinedTextField(
            value = value,
            onValueChange = onValueChange,
            singleLine = true,
            modifier = anchor,
            enabled = enabled,
            label = label?.let { { Text(it, maxLines = 1) } },
            placeholder = placeholder?.let { { Text(it, maxLines = 1) } },
            leadingIcon = leadingIcon?.let { { Icon(it, null) } },
            trailingIcon = trailingIcon,
            supportingText = supportingText?.let { { Text(it) } },
            isError = isError,
            keyboardOptions = kbOpts,
            keyboardActions = kbActions,
        )
    }
    // Here the menu follows the expanded parameter, not the contents of choices. A caller may pass
    // true with an empty list, and the menu then has no items.
    ExposedDropdownMenu(
        expanded = expanded,
        onDismissRequest = onDismiss,
    ) {
        choices?.forEach { choice ->
            DropdownMenuItem(
                text = {
                    Text(
                        choice.label,
                        color = if (choice.value.isEmpty()) {
                            // Note rows (empty value) are drawn in the muted colour. Tapping one
                            // closes the menu through onDismiss instead of submitting.
                            LocalBrand.current.muted
                        } else {
                            LocalBrand.current.ink
                        },
                    )
                },
                onClick = {
                    if (choice.value.isNotEmpty()) onSubmit(choice.value) else onDismiss()
                },
                contentPadding = ExposedDropdownMenuDefaults.ItemContentPadding,
            )
        }
    }
}

/**
 * A chip that picks one value of type T. The selected value is matched with ==, so T needs a
 * meaningful equals, and any entry equal to selected gets the check mark.
 */
@Composable
fun <T> ChoiceChip(
    label: String,
    icon: ImageVector,
    chosen: String,
    choices: List<Pair<T, String>>,
    selected: T,
    onChoose: (T) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    // The chip shows the human readable [chosen] text; tapping it opens a
    // dropdown of [choices] headed by [label].
    var expanded by remember { mutableStateOf(false) }
    // The Box gives the DropdownMenu the chip's position as its anchor. The chip's description
    // joins label and chosen, so "Tax" and "25%" read as "Tax: 25%".
    Box(modifier, contentAlignment = Alignment.TopStart) {
        AssistChip(
            onClick = { expanded = true },
            label = {
                Text(chosen, maxLines = 1, overflow = TextOverflow.Ellipsis)
            },
            modifier = Modifier.heightIn(min = 40.dp)
                .semantics { contentDescription = "$label: $chosen" },
            enabled = enabled,
            leadingIcon = {
                Icon(icon, null, Modifier.size(AssistChipDefaults.IconSize))
            },
            trailingIcon = {
                Icon(Icons.Filled.ArrowDropDown, null)
            },
        )
        // Tapping outside closes the menu without calling onChoose.
        DropdownMenu(expanded, { expanded = false }) {
            // The header repeats label as plain, non-clickable text above the choices.
            Text(
                label,
                Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                style = MaterialTheme.typography.labelLarge,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            choices.forEach { (value, text) ->
                val isSelected = value == selected
                // Picking an entry calls onChoose first and then closes the menu.
                DropdownMenuItem(
                    text = {
                        Text(
                            text,
                            fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Normal,
                        )
                    },
                    onClick = {
                        onChoose(value)
                        expanded = false
                    },
                    leadingIcon = {
                        if (isSelected) {
                            Icon(Icons.Filled.Check, null, Modifier.size(18.dp))
                        } else {
                            // Reserve the glyph's width so item text aligns.
                            Spacer(Modifier.size(18.dp))
                        }
                    },
                )
            }
        }
    }
}

// Closes the chip's menu, then reports the picked option.
private fun closeChipAndPick(onPick: (Any?) -> Unit, option: Any?, expanded: MutableState<Boolean>) {
    // The shared state is set to false before onPick runs.
    expanded.value = false
    onPick(option)
}

/**
 * A tonal button at least 48dp tall. It has 16dp of padding before the icon and 20dp after the
 * words, and tint reaches only the icon.
 */
@Composable
fun WordsButton(
    icon: ImageVector,
    words: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    tint: Color = Color.Unspecified
) {
    FilledTonalButton(
        onClick = onClick,
        enabled = enabled,
        modifier = modifier.heightIn(min = 48.dp),
        contentPadding = PaddingValues(start = 16.dp, end = 20.dp)
    ) {
        IconWords(icon, words, tint)
    }
}

@Composable
fun QuietButton(
    icon: ImageVector,
    words: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    color: Color = Color.Unspecified
) {
    // Color.Unspecified keeps the default text-button colours. Any other colour becomes the
    // content colour, and since IconWords gets no tint here, the icon takes that colour too.
    TextButton(
        onClick = onClick,
        enabled = enabled,
        colors = if (color != Color.Unspecified) ButtonDefaults.textButtonColors(contentColor = color) else ButtonDefaults.textButtonColors(),
        modifier = modifier.heightIn(min = 48.dp),
        contentPadding = PaddingValues(start = 12.dp, end = 16.dp)
    ) {
        IconWords(icon, words)
    }
}

@Composable
fun MainButton(
    icon: ImageVector,
    words: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    green: Boolean = false,
    tall: Boolean = true
) {
    // green swaps in successColors. tall raises the minimum height from 48dp to 56dp and the text
    // style from labelLarge to titleMedium.
    Button(
        onClick = onClick,
        enabled = enabled,
        colors = if (green) successColors() else ButtonDefaults.buttonColors(),
        modifier = modifier.heightIn(min = if (tall) 56.dp else 48.dp),
        contentPadding = PaddingValues(horizontal = 20.dp, vertical = 8.dp)
    ) {
        Icon(icon, null, modifier = Modifier.size(20.dp))
        Spacer(Modifier.width(10.dp))
        // The words wrap to at most two centred lines before being cut short.
        Text(
            text = words,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            textAlign = TextAlign.Center,
            style = if (tall) MaterialTheme.typography.titleMedium else MaterialTheme.typography.labelLarge
        )
    }
}

/**
 * A label on the left and a value pushed to the right. color, when given, replaces brand.ink for
 * both texts, except the plain label, which stays brand.soft.
 */
@Composable
internal fun LabelRow(label: String, value: String, modifier: Modifier = Modifier, strong: Boolean = false, color: androidx.compose.ui.graphics.Color = androidx.compose.ui.graphics.Color.Unspecified, big: Boolean = false) {
    val brand = LocalBrand.current
    val textColor = if (color == androidx.compose.ui.graphics.Color.Unspecified) brand.ink else color
    // The label takes all the width left over (weight 1f), which pushes the value to the row's
    // end.
    Row(modifier = modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
        if (big) {
            // In the big variant, both texts align on their first baseline, so the small label
            // sits on the same line as the headline-sized value.
            Text(label, modifier = Modifier.weight(1f).alignByBaseline(), color = textColor, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold)
            Text(value, modifier = Modifier.alignByBaseline(), color = textColor, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold, textAlign = TextAlign.End)
        } else {
            // Non-strong rows use the soft label colour with bodyMedium. Strong rows use
            // titleSmall in bold for both texts.
            Text(label, modifier = Modifier.weight(1f), color = if (strong) textColor else brand.soft, style = if (strong) MaterialTheme.typography.titleSmall else MaterialTheme.typography.bodyMedium, fontWeight = if (strong) FontWeight.Bold else FontWeight.Normal)
            Text(value, color = textColor, style = if (strong) MaterialTheme.typography.titleSmall else MaterialTheme.typography.bodyMedium, fontWeight = if (strong) FontWeight.Bold else FontWeight.Medium, textAlign = TextAlign.End)
        }
    }
}

// Shrinks the content by the part of the soft keyboard that reaches above this node's
// bottom edge, adding that amount back as empty space below it. The distance from the
// node's bottom to the root's bottom is recorded on every layout pass.
@Composable
internal fun Modifier.keyboardRoom(): Modifier {
    val ime = androidx.compose.foundation.layout.WindowInsets.ime
    val keyboardHeight = remember { mutableIntStateOf(0) }
    // Records the distance in pixels from this node's bottom edge to the root's bottom edge, never
    // below 0. For example, a root 2000 px tall and a node bottom at 1700 give 300.
    val reportPosition = remember { { c: LayoutCoordinates -> keyboardHeight.intValue = (c.findRootCoordinates().size.height - c.localToRoot(Offset(0f, c.size.height.toFloat())).y).roundToInt().coerceAtLeast(0) } }
    // Keyed on the ime insets. The recorded gap is read inside measurement, so writing a new gap
    // makes Compose measure this node again with the new value.
    val measurePolicy = remember<MeasureScope.(Measurable, Constraints) -> MeasureResult>(ime) {
        { measurable: Measurable, constraints: Constraints ->
            val keyboardUp = ime.getBottom(this)
            // How far the keyboard reaches above this node. A 900 px keyboard with a 300 px gap
            // gives 600, and a keyboard shorter than the gap gives 0.
            val keyboardH = (keyboardUp - keyboardHeight.intValue).coerceAtLeast(0)
            // With unbounded height or no overlap, the content is measured and placed unchanged.
            if (!constraints.hasBoundedHeight || keyboardH == 0) {
                val p = measurable.measure(constraints)
                layout(p.width, p.height) { p.place(0, 0) }
            } else {
                // The content loses the overlap from its maximum height, so 1500 px minus 600
                // gives 900. The minimum is clamped so it never exceeds the new maximum, as
                // Constraints requires.
                val available = (constraints.maxHeight - keyboardH).coerceAtLeast(0)
                val minH = constraints.minHeight.coerceAtMost(available)
                val p = measurable.measure(constraints.copy(minHeight = minH, maxHeight = available))
                // The overlap is added back below the content and clamped into the original
                // constraints, so 900 + 600 reports 1500. The content is placed at the top,
                // leaving empty space under it.
                val height = (p.height + keyboardH).coerceAtLeast(constraints.minHeight).coerceAtMost(constraints.maxHeight)
                layout(p.width, height) { p.place(0, 0) }
            }
        }
    }
    // onGloballyPositioned sits before layout in the chain, so the recorded bottom edge is that of
    // the outer size, which includes the space added back.
    return this.onGloballyPositioned(reportPosition).layout(measurePolicy)
}

// True while the soft keyboard is showing.
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun keyboardUp(): Boolean = androidx.compose.foundation.layout.WindowInsets.isImeVisible

/**
 * Stacks a header above a list in one vertical scroll. The list gets the height left under the
 * header but never less than minList, so a tall header makes the whole column scroll.
 */
@Composable
fun HeaderOverList(
    modifier: Modifier = Modifier,
    minList: Dp,
    header: @Composable ColumnScope.() -> Unit,
    list: @Composable () -> Unit,
) {
    val scrollState = rememberScrollState()
    // Scrolls the header away first when the nested list is scrolled towards its end.
    val collapse = remember(scrollState) {
        object : NestedScrollConnection {
            /**
             * A negative y means a scroll towards the list's end. That delta goes first to the
             * outer scroll state, which moves the header away. Positive deltas pass through, so
             * the list scrolls back up first.
             */
            override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
                val delta = available.y
                if (delta >= 0f) return Offset.Zero
                // dispatchRawDelta takes a forward amount and returns what it used, so the sign is
                // flipped on the way in and out. Given -40 with 25 px of header left, it returns
                // Offset(0, -25), and the list gets the remaining -15.
                val consumed = -scrollState.dispatchRawDelta(-delta)
                return Offset(0f, consumed)
            }
        }
    }
    BoxWithConstraints(modifier) {
        // verticalScroll gives its content unbounded height, so the viewport height is taken here
        // from the surrounding BoxWithConstraints before that happens.
        val totalHeight = constraints.maxHeight
        val minListHeightPx = with(LocalDensity.current) { minList.roundToPx() }
        // Rebuilt only when the viewport height or the minimum list height changes.
        val measurePolicy = remember(totalHeight, minListHeightPx) {
            // The header is measured with unbounded height, so it always keeps its full natural
            // height.
            MeasurePolicy { measurables, constraints ->
                val headerPlaceable = measurables[0].measure(
                    constraints.copy(minHeight = 0, maxHeight = Constraints.Infinity)
                )
                // The list gets whatever the header leaves, at least the minimum. With a 1200 px
                // viewport, a 500 px header and a 400 px minimum, the list gets 700. With a 900 px
                // header it gets 400, the column is 1300 px tall and 100 px must scroll.
                val listHeight = maxOf(totalHeight - headerPlaceable.height, minListHeightPx)
                val listPlaceable = measurables[1].measure(
                    constraints.copy(minHeight = listHeight, maxHeight = listHeight)
                )
                // The width comes from the incoming maximum, which fillMaxWidth below keeps
                // bounded.
                layout(constraints.maxWidth, headerPlaceable.height + listPlaceable.height) {
                    headerPlaceable.placeRelative(0, 0)
                    listPlaceable.placeRelative(0, headerPlaceable.height)
                }
            }
        }
        // The policy reads children by index, so the header must come first and the list second.
        // Wrapping each in one Column or Box keeps each to a single measurable, however many nodes
        // header and list emit.
        Layout(
            content = {
                // The header keeps its intrinsic height; the list fills the space left
                // below it but never collapses past [minListHeightPx], at which point
                // the header scrolls away instead.
                Column { header() }
                Box { list() }
            },
            modifier = Modifier.fillMaxWidth().nestedScroll(collapse).verticalScroll(scrollState),
            measurePolicy = measurePolicy,
        )
    }
}
