/*
 * Wraps model.backToDrafts() in a reusable no-argument function object.
 */
package com.obrevik.posv3.ui.receiving

private class BackToDrafts(private val model: ReceivingModel) : () -> Unit {
    override fun invoke() = model.backToDrafts()
}
