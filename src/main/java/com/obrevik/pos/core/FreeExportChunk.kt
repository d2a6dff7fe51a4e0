package com.obrevik.pos.core

/**
 * One chunk of a free-tier export, covering one table; [sha256] is the digest of [body].
 */
data class FreeExportChunk(
    var seq: Long,
    var table: String,
    var rows: Long,
    var body: String,
    var sha256: String,
) {
    /**
     * Left empty so extensions can hang off FreeExportChunk; editing body leaves sha256 stale.
     */
    companion object
}
