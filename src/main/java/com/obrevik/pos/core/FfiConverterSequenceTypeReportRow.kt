/*
 * Serializes List<ReportRow> as an Int element count followed by each row's bytes, with
 * FfiConverterTypeReportRow doing every per-row read, write and size.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeReportRow : FfiConverterRustBuffer<List<ReportRow>> {
    override fun read(buf: ByteBuffer): List<ReportRow> {
        val len = buf.getInt()
        return List<ReportRow>(len) {
            FfiConverterTypeReportRow.read(buf)
        }
    }

    override fun allocationSize(value: List<ReportRow>) = 4UL + value.map { 
        FfiConverterTypeReportRow.allocationSize(it)
    }.sum()

    /**
     * Writing the size first tells read how many rows follow.
     */
    override fun write(value: List<ReportRow>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.iterator().forEach {
            FfiConverterTypeReportRow.write(it, buf)
        }
    }
}
