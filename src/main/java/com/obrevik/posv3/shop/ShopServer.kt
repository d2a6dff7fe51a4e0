package com.obrevik.posv3.shop

import com.obrevik.posv3.shop.sync.DeviceKey
import com.obrevik.posv3.shop.sync.SyncClient
import com.obrevik.posv3.shop.sync.SyncSettings

/**
 * The server this device syncs with, and the key to reach it.
 */
class ShopServer(
    val settings: SyncSettings,
    private val openKey: () -> DeviceKey,
) {
    /**
     * Empty when unset, which signedInAt skips.
     */
    val link:String get() = settings.shopLink.orEmpty()

    /**
     * Opens a new key on each call; a missing device id becomes 0.
     */
    fun client(): SyncClient = SyncClient(link, openKey(), settings.deviceId ?: 0L)
}
