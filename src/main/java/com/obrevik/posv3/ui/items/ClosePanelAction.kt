/*
 * Returns a callback bound to this model's closePanel, which runs only when the callback is
 * invoked.
 */
package com.obrevik.posv3.ui.items

fun closePanelAction(model: ItemsModel): () -> Unit = model::closePanel
