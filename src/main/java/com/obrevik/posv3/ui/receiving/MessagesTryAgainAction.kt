/*
 * Passes a call with no arguments straight on to model.tryAgain().
 */
package com.obrevik.posv3.ui.receiving

internal class MessagesTryAgainAction(
    private val model: ReceivingModel,
) : () -> Unit {
    override fun invoke() {
        model.tryAgain()
    }
}
