/*
 * Encodes DraftCount as its status String followed by its count Long and reads them back in that
 * order; allocationSize adds the two field sizes so the buffer fits what write puts.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeDraftCount: FfiConverterRustBuffer<DraftCount> {
    override fun read(buf: ByteBuffer): DraftCount {
        return DraftCount(
            FfiConverterString.read(buf),
            FfiConverterLong.read(buf),
        )
    }

    override fun allocationSize(value: DraftCount) = (
            FfiConverterString.allocationSize(value.status) +
            FfiConverterLong.allocationSize(value.count)
    )

    override fun write(value: DraftCount, buf: ByteBuffer) {
        FfiConverterString.write(value.status, buf)
        FfiConverterLong.write(value.count, buf)
    }
}
