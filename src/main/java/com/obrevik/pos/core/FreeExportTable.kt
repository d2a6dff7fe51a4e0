package com.obrevik.pos.core

/** One table's worth of rows plus the chunk-sequence numbers it was split into. */
data class FreeExportTable(
    var name: String,
    var rows: Long,
    var chunks: List<Long>,
) {
    /**
     * Empty companion gives FreeExportTable extensions a receiver; chunks holds sequence numbers,
     * not chunks.
     */
    companion object
}
