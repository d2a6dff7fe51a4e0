/*
 * Converts a PushBatch record to and from a ByteBuffer as its four fields, each passed to the
 * converter for its own type. read, write and allocationSize visit the fields in the same order,
 * and read finds each field only by position, so a mismatch between read and write would misalign
 * every field after it.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypePushBatch : FfiConverterRustBuffer<PushBatch> {
    override fun read(buf: ByteBuffer): PushBatch {
        return PushBatch(
            body = FfiConverterString.read(buf),
            count = FfiConverterUInt.read(buf),
            firstSeq = FfiConverterLong.read(buf),
            lastSeq = FfiConverterLong.read(buf),
        )
    }

    override fun allocationSize(value: PushBatch) = (
            FfiConverterString.allocationSize(value.body) +
            FfiConverterUInt.allocationSize(value.count) +
            FfiConverterLong.allocationSize(value.firstSeq) +
            FfiConverterLong.allocationSize(value.lastSeq)
    )

    override fun write(value: PushBatch, buf: ByteBuffer) {
        FfiConverterString.write(value.body, buf)
        FfiConverterUInt.write(value.count, buf)
        FfiConverterLong.write(value.firstSeq, buf)
        FfiConverterLong.write(value.lastSeq, buf)
    }
}
