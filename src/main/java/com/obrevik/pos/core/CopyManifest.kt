package com.obrevik.pos.core

/**
 * A copy's manifest: id, size in bytes, SHA-256 digest, cursor and schema.
 */
data class CopyManifest(
    var copyId: String,
    var bytes: Long,
    var sha256: String,
    var cursor: Long,
    var schema: Long,
) {
    /**
     * Empty companion gives a CopyManifest.Companion receiver for extension functions.
     */
    companion object
}
