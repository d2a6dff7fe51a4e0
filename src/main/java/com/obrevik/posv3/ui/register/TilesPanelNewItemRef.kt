/*
 * A no-argument callback that calls receiver.newItem(); instances with equal receivers compare
 * equal.
 */
package com.obrevik.posv3.ui.register

internal data class TilesPanelNewItemRef(
    @JvmField val receiver: RegisterModel,
) : () -> Unit {
    override fun invoke() = receiver.newItem()
}
