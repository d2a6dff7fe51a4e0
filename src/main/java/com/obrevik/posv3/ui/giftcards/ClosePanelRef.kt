/*
 * Zero-argument callback forwarding each invocation to closePanel on the held model.
 */
package com.obrevik.posv3.ui.giftcards

private class ClosePanelRef(private val model: GiftcardsModel) : () -> Unit {
    override operator fun invoke() { model.closePanel() }
}
