/*
 * Suspending wrapper that passes an editor state to the model's save method.
 */
package com.obrevik.posv3.ui.cashups

private suspend fun cashupsSave(model: CashupsModel, state: CashupEditorState) { model.save(state) }
