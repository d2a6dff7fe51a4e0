package com.obrevik.posv3.ui.employees

import com.obrevik.posv3.shop.sync.SyncService

/** Runs a sync round; true when it was reached. */
internal suspend fun pulledSync(sync: SyncService): Boolean = sync.round().reached
