/*
 * Converts a list of ReportTileRow to and from a buffer as an Int count followed by each row in
 * list order, with FfiConverterTypeReportTileRow handling each row.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * @suppress
 */
public object FfiConverterSequenceTypeReportTileRow: FfiConverterRustBuffer<List<ReportTileRow>> {
    override fun read(buf: ByteBuffer): List<ReportTileRow> {
        val len = buf.getInt()
        // Rows come back in the same order write emitted them, and the element reader is called
        // exactly len times.
        return List<ReportTileRow>(len) {
            FfiConverterTypeReportTileRow.read(buf)
        }
    }

    override fun allocationSize(value: List<ReportTileRow>): ULong {
        val sizeForLength = 4uL
        val sizeForItems = value.map { FfiConverterTypeReportTileRow.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<ReportTileRow>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach { FfiConverterTypeReportTileRow.write(it, buf) }
    }
}
