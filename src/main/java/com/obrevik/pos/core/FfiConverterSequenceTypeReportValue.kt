/*
 * Converts a list of ReportValue to and from a buffer as a leading Int count followed by each
 * value encoded by FfiConverterTypeReportValue in list order.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * @suppress
 */
public object FfiConverterSequenceTypeReportValue: FfiConverterRustBuffer<List<ReportValue>> {
    override fun read(buf: ByteBuffer): List<ReportValue> {
        // A negative count makes the List builder throw IllegalArgumentException rather than
        // return a list.
        val len = buf.getInt()
        return List<ReportValue>(len) {
            FfiConverterTypeReportValue.read(buf)
        }
    }

    override fun allocationSize(value: List<ReportValue>): ULong {
        val sizeForLength = 4uL
        val sizeForItems = value.map { FfiConverterTypeReportValue.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<ReportValue>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach { FfiConverterTypeReportValue.write(it, buf) }
    }
}
