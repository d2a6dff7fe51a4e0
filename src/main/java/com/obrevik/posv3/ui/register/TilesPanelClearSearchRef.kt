/*
 * A no-argument callback that calls receiver.clearTilesSearch(); equality depends only on
 * receiver.
 */
package com.obrevik.posv3.ui.register

internal data class TilesPanelClearSearchRef(
    @JvmField val receiver: RegisterModel,
) : () -> Unit {
    override fun invoke() = receiver.clearTilesSearch()
}
