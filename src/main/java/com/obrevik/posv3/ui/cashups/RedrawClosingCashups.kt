/*
 * Hands the closing editor state to the model's suspending redraw and waits for it.
 */
package com.obrevik.posv3.ui.cashups

suspend fun redrawClosingCashups(model: CashupsModel, state: ClosingEditorState) {
    model.redrawClosing(state)
}
