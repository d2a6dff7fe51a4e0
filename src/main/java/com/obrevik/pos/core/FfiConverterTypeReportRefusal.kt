/*
 * Encodes a ReportRefusal as its Long status followed by its WordPart sequence, and reads them
 * back in that same order.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeReportRefusal: FfiConverterRustBuffer<ReportRefusal> {
    override fun read(buf: ByteBuffer): ReportRefusal {
        return ReportRefusal(
            FfiConverterLong.read(buf),
            FfiConverterSequenceTypeWordPart.read(buf),
        )
    }

    override fun allocationSize(value: ReportRefusal) = (
            FfiConverterLong.allocationSize(value.status) +
            FfiConverterSequenceTypeWordPart.allocationSize(value.parts)
    )

    /**
     * status must come before parts here, as it does in read, because the constructor takes them
     * in that order.
     */
    override fun write(value: ReportRefusal, buf: ByteBuffer) {
            FfiConverterLong.write(value.status, buf)
            FfiConverterSequenceTypeWordPart.write(value.parts, buf)
    }
}
