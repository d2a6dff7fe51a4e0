/*
 * Converts a list of ReportViewLink to and from a buffer as an Int count followed by each link
 * encoded in list order by FfiConverterTypeReportViewLink.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * @suppress
 */
public object FfiConverterSequenceTypeReportViewLink: FfiConverterRustBuffer<List<ReportViewLink>> {
    override fun read(buf: ByteBuffer): List<ReportViewLink> {
        val len = buf.getInt()
        return List<ReportViewLink>(len) {
            FfiConverterTypeReportViewLink.read(buf)
        }
    }

    override fun allocationSize(value: List<ReportViewLink>): ULong {
        val sizeForLength = 4uL
        // Each link is sized by the element converter and the sizes are summed: three 8-byte links
        // give 4 + 24 = 28.
        val sizeForItems = value.map { FfiConverterTypeReportViewLink.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<ReportViewLink>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach { FfiConverterTypeReportViewLink.write(it, buf) }
    }
}
