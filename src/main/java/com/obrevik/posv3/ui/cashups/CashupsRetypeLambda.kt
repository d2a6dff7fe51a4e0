/*
 * Suspending wrapper that passes an editor state to the model's retype method.
 */
package com.obrevik.posv3.ui.cashups

private suspend fun cashupsRetype(model: CashupsModel, state: CashupEditorState) { model.retype(state) }
