/*
 * Adapts RegisterModel.newSale into a plain () -> Unit callback object.
 */
package com.obrevik.posv3.ui.register

private class NewSaleAction(private val receiver: RegisterModel) : () -> Unit {
    override fun invoke() = receiver.newSale()
}
