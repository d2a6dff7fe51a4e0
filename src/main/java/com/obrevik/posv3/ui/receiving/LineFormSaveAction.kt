/*
 * Bundles everything a line-form save needs into one () -> Unit object. When invoked, it passes
 * the fields, the drawn line, the model, the close callback and the six MutableState inputs to
 * lineFormSave, unchanged and in that order.
 */
package com.obrevik.posv3.ui.receiving

import androidx.compose.runtime.MutableState

import com.obrevik.pos.core.ReceivingScreenLine

private class LineFormSaveAction(
    private val fields: LineFields,
    private val line: ReceivingScreenLine,
    private val model: ReceivingModel,
    private val onClose: () -> Unit,
    private val packsState: MutableState<String>,
    private val packState: MutableState<String>,
    private val costState: MutableState<String>,
    private val srpState: MutableState<String>,
    private val serialState: MutableState<String>,
    private val expiryState: MutableState<String>,
): () -> Unit {
    override fun invoke() = lineFormSave(
        fields, line, model, onClose, packsState, packState, costState, srpState, serialState, expiryState
    )
}
