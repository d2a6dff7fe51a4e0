/*
 * Encodes one FreeExportChunk as seq, table, rows, body and sha256, alternating longs and strings.
 * read takes the same five values in the same order and passes them positionally to the
 * constructor.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeFreeExportChunk: FfiConverterRustBuffer<FreeExportChunk> {
    override fun read(buf: ByteBuffer): FreeExportChunk {
        return FreeExportChunk(
            FfiConverterLong.read(buf),
            FfiConverterString.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
        )
    }

    /**
     * Strings carry a length prefix, so a body of 1,000 UTF-8 bytes adds those bytes plus the
     * prefix, while each long adds a fixed amount regardless of its value.
     */
    override fun allocationSize(value: FreeExportChunk) = (
            FfiConverterLong.allocationSize(value.seq) +
            FfiConverterString.allocationSize(value.table) +
            FfiConverterLong.allocationSize(value.rows) +
            FfiConverterString.allocationSize(value.body) +
            FfiConverterString.allocationSize(value.sha256)
    )

    override fun write(value: FreeExportChunk, buf: ByteBuffer) {
            FfiConverterLong.write(value.seq, buf)
            FfiConverterString.write(value.table, buf)
            FfiConverterLong.write(value.rows, buf)
            FfiConverterString.write(value.body, buf)
            FfiConverterString.write(value.sha256, buf)
    }
}
