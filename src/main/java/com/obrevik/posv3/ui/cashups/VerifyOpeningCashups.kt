/*
 * Passes the opening editor state to the model's suspending verification and waits for it.
 */
package com.obrevik.posv3.ui.cashups

suspend fun verifyOpeningCashups(model: CashupsModel, state: OpeningEditorState) {
    model.verifyOpening(state)
}
