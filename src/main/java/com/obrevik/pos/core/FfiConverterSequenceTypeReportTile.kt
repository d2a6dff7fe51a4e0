/*
 * Converts a list of ReportTile to and from a buffer as an Int element count, then each tile
 * encoded in order by FfiConverterTypeReportTile.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * @suppress
 */
public object FfiConverterSequenceTypeReportTile: FfiConverterRustBuffer<List<ReportTile>> {
    override fun read(buf: ByteBuffer): List<ReportTile> {
        val len = buf.getInt()
        return List<ReportTile>(len) {
            FfiConverterTypeReportTile.read(buf)
        }
    }

    override fun allocationSize(value: List<ReportTile>): ULong {
        val sizeForLength = 4uL
        // Each tile is measured separately and the sizes are summed: tiles of 10 and 6 bytes give
        // 4 + 16 = 20 bytes in total.
        val sizeForItems = value.map { FfiConverterTypeReportTile.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<ReportTile>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach { FfiConverterTypeReportTile.write(it, buf) }
    }
}
