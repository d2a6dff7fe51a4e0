/*
 * A no-argument callback that forwards to receiver.allItems(); instances with the same receiver
 * are equal.
 */
package com.obrevik.posv3.ui.register

internal data class TilesPanelAllItemsRef(
    @JvmField val receiver: RegisterTiles,
) : () -> Unit {
    override fun invoke() = receiver.allItems()
}
