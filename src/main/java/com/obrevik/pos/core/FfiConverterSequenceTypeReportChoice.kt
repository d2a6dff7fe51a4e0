/*
 * Reads and writes List<ReportChoice> as an Int length prefix followed by each choice, with
 * FfiConverterTypeReportChoice encoding the elements.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeReportChoice : FfiConverterRustBuffer<List<ReportChoice>> {
    override fun read(buf: ByteBuffer): List<ReportChoice> {
        // getInt throws BufferUnderflowException if fewer than four bytes remain.
        val len = buf.getInt()
        return List<ReportChoice>(len) {
            FfiConverterTypeReportChoice.read(buf)
        }
    }

    override fun allocationSize(value: List<ReportChoice>) = 4UL + value.map { 
        FfiConverterTypeReportChoice.allocationSize(it)
    }.sum()

    override fun write(value: List<ReportChoice>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.iterator().forEach {
            FfiConverterTypeReportChoice.write(it, buf)
        }
    }
}
