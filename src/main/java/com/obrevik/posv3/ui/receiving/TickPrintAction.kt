/*
 * Passes the Boolean it receives straight on to model.tickPrint.
 */
package com.obrevik.posv3.ui.receiving

internal class TickPrintAction(
    private val model: ReceivingModel,
) : (Boolean) -> Unit {
    override fun invoke(p0: Boolean) {
        model.tickPrint(p0)
    }
}
