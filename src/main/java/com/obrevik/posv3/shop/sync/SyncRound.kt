/*
 * Outcome of one sync round, which SyncBadge reads to choose a badge and its detail lines.
 */
package com.obrevik.posv3.shop.sync

import com.obrevik.pos.core.SyncStatus

data class SyncRound(
    val pushed: Int,
    val pulled: Int,
    val reached: Boolean,
    val problem: String?,
    val status: SyncStatus,
    val at: Long,
)
