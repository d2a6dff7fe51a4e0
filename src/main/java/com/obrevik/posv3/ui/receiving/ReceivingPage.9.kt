package com.obrevik.posv3.ui.receiving

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.obrevik.posv3.ui.Motion
import com.obrevik.posv3.ui.common.CameraScanButton
import com.obrevik.posv3.ui.common.FilledTonalIconButton

/**
 * A top banner that is shown while the model holds a recovery, problem, error or notice message.
 */
@Composable
private fun Messages(model: ReceivingModel, top: Dp = 10.dp) {
    // The banner stays visible while any one of the four messages is non-null and hides only once
    // all of them are null.
    AnimatedVisibility(
        visible = model.recovery != null || model.problem != null || model.error != null || model.notice != null,
        enter = fadeIn(Motion.enter()) + expandVertically(Motion.enter()),
        exit = fadeOut(Motion.exit()) + shrinkVertically(Motion.exit()),
    ) { MessagesLambda0(top, model, this) }
}
/**
 * The scan bar's trailing actions: an optional camera scan button that adds the scanned code, and an
 * optional add button that adds the typed code.
 */
@Composable
private fun ScanBarRowContent(
    showCamera: Boolean,
    model: ReceivingModel,
    showAdd: Boolean,
    canAdd: Boolean,
    state: MutableState<String>,
    addLabel: String
) {
    Row(
        modifier = Modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A camera scan adds the scanned code directly, ignoring the typed text, but still clears
        // the field.
        if (showCamera) CameraScanButton({ scanned: String -> ScanBarAdd(model, state, scanned) }, testTag = "recv-scan-camera")
        // The typed text is read before ScanBarAdd clears the field, so the model gets that text
        // rather than the emptied value; canAdd alone decides whether the button can be pressed.
        if (showAdd) FilledTonalIconButton(onClick = { val first0 = ScanBarLambda1(state); ScanBarAdd(model, state, first0) }, modifier = Modifier.padding(end = 4.dp).testTag("recv-add"), enabled = canAdd, content = { Icon(Icons.Filled.Add, contentDescription = addLabel) })
    }
}

/**
 * Returns the text exactly as typed, without trimming or an empty check.
 */
private fun ScanBarLambda1(state: MutableState<String>) = state.value

// Clears the input before handing the code to the model.
internal fun ScanBarAdd(model: ReceivingModel, state: MutableState<String>, s: String) { ScanBarLambda2(state, ""); model.addItem(s) }
