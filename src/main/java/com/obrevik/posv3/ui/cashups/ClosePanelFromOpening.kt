/*
 * Builds a callback calling the model's closePanel, the same behavior as closePanelFromClosing.
 */
package com.obrevik.posv3.ui.cashups

fun closePanelFromOpening(model: CashupsModel): () -> Unit = { model.closePanel() }
