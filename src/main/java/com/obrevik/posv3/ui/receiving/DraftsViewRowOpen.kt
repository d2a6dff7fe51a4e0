/*
 * Binds a model to one draft row, so invoking it opens that row's draftId.
 */
package com.obrevik.posv3.ui.receiving

import com.obrevik.pos.core.DraftRow

private class OpenRow(
        private val model: ReceivingModel,
        private val row: DraftRow
) : () -> Unit {
    override fun invoke() = model.openDraft(row.draftId)
}
