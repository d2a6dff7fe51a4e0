package com.obrevik.pos.core

/**
 * One paired device. [syncedAt], [revokedAt] and [problem] are null when not set.
 */
data class DeviceRow(
    var deviceId: Long,
    var name: String,
    var platform: String,
    var platformKey: String,
    var appVersion: String,
    var keyStore: String,
    var keyKey: String,
    var pairedAt: String,
    var pairedBy: String,
    var syncedAt: String?,
    var stale: Boolean,
    var revokedAt: String?,
    var checked: Long,
    var mismatches: Long,
    var problem: DeviceProblem?,
) {
    /**
     * Empty companion. Extensions declared on DeviceRow.Companion are called on the type name like
     * static functions.
     */
    companion object
}
