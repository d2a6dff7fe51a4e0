/*
 * Maps lists of ReportColumn to a count-prefixed byte sequence, using FfiConverterTypeReportColumn
 * for each column so that read and write stay symmetric.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeReportColumn : FfiConverterRustBuffer<List<ReportColumn>> {
    override fun read(buf: ByteBuffer): List<ReportColumn> {
        val len = buf.getInt()
        return List<ReportColumn>(len) {
            FfiConverterTypeReportColumn.read(buf)
        }
    }

    /**
     * For example, two columns of 10 and 6 bytes give 4 + 16 = 20.
     */
    override fun allocationSize(value: List<ReportColumn>) = 4UL + value.map { 
        FfiConverterTypeReportColumn.allocationSize(it)
    }.sum()

    override fun write(value: List<ReportColumn>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.iterator().forEach {
            FfiConverterTypeReportColumn.write(it, buf)
        }
    }
}
