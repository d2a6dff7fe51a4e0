/*
 * Wraps model.backToReceiving() in a reusable no-argument function object.
 */
package com.obrevik.posv3.ui.receiving

private class BackToReceiving(private val model: ReceivingModel) : () -> Unit {
    override fun invoke() = model.backToReceiving()
}
