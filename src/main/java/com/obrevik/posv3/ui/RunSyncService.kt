package com.obrevik.posv3.ui

import com.obrevik.posv3.shop.sync.SyncService

/**
 * Returns only once sync.run returns or throws.
 */
internal suspend fun runSyncService(sync: SyncService) {
    sync.run()
}
