/*
 * Passes each argument unchanged and in the same order to a composable in the same package:
 * CellField, CompactBox, ExpiryButton, ExpiryPicker, LineCard, LineEditor, LineExtras, LineForm,
 * LineRow, LinesHead, PackPicker or Stepper. Each wrapper therefore has the same parameter list as
 * the function it calls. The private setters write a string into whatever MutableState<String> the
 * caller owns and passes in. No state is held or shared here.
 */
package com.obrevik.posv3.ui.receiving

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.Dp
import com.obrevik.pos.core.ReceivingScreen
import com.obrevik.pos.core.ReceivingScreenLine

// Small wrappers that re-invoke the line composables, and setters for the line form's state.

private fun lineFormLambda4(
    state: MutableState<String>,
    value: String,
) {
    // Writing value goes through the Compose snapshot system, so composables that read this state
    // are recomposed. The string is stored as given, with no trimming or checks, so an empty
    // string replaces the old text.
    state.value = value

}

/**
 * Makes the same plain write as lineFormLambda4. Which form field changes depends only on the
 * state object the caller passes.
 */
private fun lineFormLambda7(
    state: MutableState<String>,
    value: String,
) {
    state.value = value

}

/**
 * Like the other setters, this keeps only the last value, so calling it twice is not an error.
 */
private fun lineFormLambda10(
    state: MutableState<String>,
    value: String,
) {
    state.value = value

}

private fun lineFormLambda13(
    state: MutableState<String>,
    value: String,
) {
    state.value = value

}

private fun lineFormLambda16(
    state: MutableState<String>,
    value: String,
) {
    state.value = value

}

private fun lineFormLambda19(
    state: MutableState<String>,
    value: String,
) {
    state.value = value

}

@Composable
internal fun cellFieldLambda9(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    onDone: () -> Unit,
    onBlur: () -> Unit,
    modifier: Modifier,
    minLines: Int,
    maxLines: Int,
    mono: Boolean,
    keyboardType: KeyboardType,
    placeholder: String,
) {
    // Arguments are passed by position. Several are Strings (value, label, placeholder) and two
    // are () -> Unit (onDone, onBlur). If CellField's parameters are reordered, this call still
    // compiles but sends values to the wrong slots.
    CellField(
        value,
        onValueChange,
        label,
        onDone,
        onBlur,
        modifier,
        minLines,
        maxLines,
        mono,
        keyboardType,
        placeholder
    )

}

@Composable
internal fun compactBoxLambda1(
    label: String,
    leading: @Composable () -> Unit,
    enabled: Boolean,
    interaction: MutableInteractionSource,
    content: @Composable () -> Unit,
) {
    // leading and content have the same composable function type, so swapping them would still
    // compile.
    CompactBox(
        label,
        leading,
        enabled,
        interaction,
        content
    )

}

@Composable
internal fun expiryButtonLambda6(
    label: String,
    value: String,
    enabled: Boolean,
    modifier: Modifier,
    onChange: (String) -> Unit,
) {
    // label and value are both Strings, so their order must match ExpiryButton's parameter list.
    ExpiryButton(
        label,
        value,
        enabled,
        modifier,
        onChange
    )

}

@Composable
internal fun expiryPickerLambda5(
    value: String,
    title: String,
    onDismiss: () -> Unit,
    onPick: (String) -> Unit,
) {
    // value and title are both Strings and can be swapped without a compile error. onDismiss and
    // onPick differ in type, so they cannot.
    ExpiryPicker(
        value,
        title,
        onDismiss,
        onPick
    )

}

@Composable
internal fun lineCardLambda0(
    model: ReceivingModel,
    screen: ReceivingScreen,
    line: ReceivingScreenLine,
    locked: Boolean,
    onReset: () -> Unit,
    modifier: Modifier,
    accent: Color,
) {
    // lineCardLambda0 and lineCardLambda3 forward the same seven arguments. Callers get identical
    // behaviour from either.
    LineCard(
        model,
        screen,
        line,
        locked,
        onReset,
        modifier,
        accent
    )

}

@Composable
internal fun lineCardLambda3(
    model: ReceivingModel,
    screen: ReceivingScreen,
    line: ReceivingScreenLine,
    locked: Boolean,
    onReset: () -> Unit,
    modifier: Modifier,
    accent: Color,
) {
    LineCard(
        model,
        screen,
        line,
        locked,
        onReset,
        modifier,
        accent
    )

}

@Composable
internal fun lineEditorLambda1(
    model: ReceivingModel,
    line: ReceivingScreenLine,
    onDone: () -> Unit,
) {
    LineEditor(model, line, onDone)

}

/**
 * The opt-in is required because FlowRowScope belongs to the experimental layout API. As an
 * extension on that scope, this can only be called inside a FlowRow content block.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun FlowRowScope.lineExtrasLambda4(
    model: ReceivingModel,
    screen: ReceivingScreen,
    line: ReceivingScreenLine,
    fields: LineFields,
    locked: Boolean,
    onChange: () -> Unit,
) {
    // LineExtras is resolved with the same FlowRowScope as its implicit receiver, so it can use
    // row-scope modifiers.
    LineExtras(
        model,
        screen,
        line,
        fields,
        locked,
        onChange
    )

}

@Composable
internal fun lineFormLambda0(
    model: ReceivingModel,
    line: ReceivingScreenLine,
    onDone: () -> Unit,
) {
    LineForm(model, line, onDone)

}

@Composable
internal fun lineFormLambda1(
    model: ReceivingModel,
    line: ReceivingScreenLine,
    onDone: () -> Unit,
) {
    LineForm(model, line, onDone)

}

@Composable
internal fun lineFormLambda24(
    model: ReceivingModel,
    line: ReceivingScreenLine,
    onDone: () -> Unit,
) {
    LineForm(model, line, onDone)

}

@Composable
internal fun lineRowLambda0(
    model: ReceivingModel,
    screen: ReceivingScreen,
    line: ReceivingScreenLine,
    locked: Boolean,
    canEdit: Boolean,
    highlighted: Boolean,
    modifier: Modifier,
) {
    // locked, canEdit and highlighted are three Booleans passed by position, so their order must
    // match LineRow exactly.
    LineRow(
        model,
        screen,
        line,
        locked,
        canEdit,
        highlighted,
        modifier
    )

}

@Composable
internal fun lineRowLambda2(
    model: ReceivingModel,
    screen: ReceivingScreen,
    line: ReceivingScreenLine,
    locked: Boolean,
    canEdit: Boolean,
    highlighted: Boolean,
    modifier: Modifier,
) {
    LineRow(
        model,
        screen,
        line,
        locked,
        canEdit,
        highlighted,
        modifier
    )

}

@Composable
internal fun linesHeadLambda1(
    screen: ReceivingScreen,
    canEdit: Boolean,
) {
    LinesHead(screen, canEdit)

}

@Composable
internal fun packPickerLambda7(
    line: ReceivingScreenLine,
    value: String,
    enabled: Boolean,
    modifier: Modifier,
    onChange: (String) -> Unit,
) {
    // The whole line is passed along with the current value and onChange, which receives the new
    // String.
    PackPicker(
        line,
        value,
        enabled,
        modifier,
        onChange
    )

}

@Composable
internal fun stepperLambda1(
    icon: ImageVector,
    label: String,
    enabled: Boolean,
    description: String,
    size: Dp,
    onClick: () -> Unit,
) {
    // label and description are both Strings, and size is a Dp, so only the order keeps the two
    // texts apart.
    Stepper(
        icon,
        label,
        enabled,
        description,
        size,
        onClick
    )

}
