/*
 * Converts a list of ReportViewChoice to and from a buffer as an Int count, then each choice in
 * order through FfiConverterTypeReportViewChoice.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * @suppress
 */
public object FfiConverterSequenceTypeReportViewChoice: FfiConverterRustBuffer<List<ReportViewChoice>> {
    override fun read(buf: ByteBuffer): List<ReportViewChoice> {
        val len = buf.getInt()
        return List<ReportViewChoice>(len) {
            FfiConverterTypeReportViewChoice.read(buf)
        }
    }

    override fun allocationSize(value: List<ReportViewChoice>): ULong {
        val sizeForLength = 4uL
        val sizeForItems = value.map { FfiConverterTypeReportViewChoice.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<ReportViewChoice>, buf: ByteBuffer) {
        // The count goes first so read knows how many elements follow; putInt throws
        // BufferOverflowException if buf has fewer than four bytes left.
        buf.putInt(value.size)
        value.forEach { FfiConverterTypeReportViewChoice.write(it, buf) }
    }
}
