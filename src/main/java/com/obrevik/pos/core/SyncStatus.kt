/*
 * Mutable snapshot of sync state; only the three timestamps may be null, and every other field
 * always holds a value.
 */
package com.obrevik.pos.core

data class SyncStatus(
    var paired: Boolean,
    var deviceId: Long,
    var unsent: Long,
    var unsentSales: Long,
    var lastPushAt: Long?,
    var lastPullAt: Long?,
    var lastSyncedAt: Long?,
    var stale: Boolean,
    var cursor: Long,
    var problem: String,
) {
    companion object
}
