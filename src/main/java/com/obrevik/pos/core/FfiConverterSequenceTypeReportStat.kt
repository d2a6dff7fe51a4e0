/*
 * Converts a list of ReportStat to and from a buffer as a four-byte Int count followed by each
 * element in list order, with every element handled by FfiConverterTypeReportStat.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * @suppress
 */
public object FfiConverterSequenceTypeReportStat: FfiConverterRustBuffer<List<ReportStat>> {
    override fun read(buf: ByteBuffer): List<ReportStat> {
        val len = buf.getInt()
        return List<ReportStat>(len) {
            FfiConverterTypeReportStat.read(buf)
        }
    }

    override fun allocationSize(value: List<ReportStat>): ULong {
        // The count always takes four bytes, so an empty list still needs 4 bytes.
        val sizeForLength = 4uL
        val sizeForItems = value.map { FfiConverterTypeReportStat.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<ReportStat>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach { FfiConverterTypeReportStat.write(it, buf) }
    }
}
