/*
 * Builds a callback that calls the model's closePanel each time it is invoked.
 */
package com.obrevik.posv3.ui.cashups

fun closePanelFromClosing(model: CashupsModel): () -> Unit = { model.closePanel() }
