/*
 * A no-argument callback that forwards to receiver.tryAgain(); equality depends only on receiver.
 */
package com.obrevik.posv3.ui.register

internal data class TilesPanelTryAgainRef(
    @JvmField val receiver: RegisterTiles,
) : () -> Unit {
    override fun invoke() = receiver.tryAgain()
}
