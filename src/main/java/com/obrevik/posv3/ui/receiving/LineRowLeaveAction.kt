/*
 * Holds a model, a drawn line and its LineFields, and passes all three unchanged to lineRowLeave
 * when invoked.
 */
package com.obrevik.posv3.ui.receiving

import com.obrevik.pos.core.ReceivingScreenLine

private class LineRowLeaveAction(
    private val model: ReceivingModel,
    private val line: ReceivingScreenLine,
    private val fields: LineFields,
): () -> Unit {
    override fun invoke() = lineRowLeave(model, line, fields)
}
