/*
 * Handles List<ReportFilter> at the buffer boundary: an Int count, then every filter written or
 * read in order through FfiConverterTypeReportFilter.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeReportFilter : FfiConverterRustBuffer<List<ReportFilter>> {
    override fun read(buf: ByteBuffer): List<ReportFilter> {
        val len = buf.getInt()
        // List builds its elements in index order, so the buffer is consumed sequentially.
        return List<ReportFilter>(len) {
            FfiConverterTypeReportFilter.read(buf)
        }
    }

    override fun allocationSize(value: List<ReportFilter>) = 4UL + value.map { 
        FfiConverterTypeReportFilter.allocationSize(it)
    }.sum()

    override fun write(value: List<ReportFilter>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.iterator().forEach {
            FfiConverterTypeReportFilter.write(it, buf)
        }
    }
}
