/*
 * Wraps the model's backToMain call in a callback that runs only when invoked.
 */
package com.obrevik.posv3.ui.cashups

fun backToMainCashups(model: CashupsModel): () -> Unit = { model.backToMain() }
