/*
 * Passes the closing editor state to the model's suspending verification and waits for it.
 */
package com.obrevik.posv3.ui.cashups

suspend fun verifyClosingCashups(model: CashupsModel, state: ClosingEditorState) {
    model.verifyClosing(state)
}
