package com.obrevik.pos.core

/**
 * An export of the free shop's data, in chunks, with its manifest and checksum.
 */
data class FreeExport(
    var format: String,
    var shopUid: String,
    var manifest: String,
    var sha256: String,
    var tables: List<FreeExportTable>,
    var chunks: List<FreeExportChunk>,
    var rows: Long,
) {
    companion object
}
