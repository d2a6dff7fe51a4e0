/*
 * Converts a PushResult record to and from a ByteBuffer as its seven fields in one fixed order,
 * each passed to the converter for its own type. read, write and allocationSize must agree on that
 * order, because read rebuilds the record purely by position.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypePushResult : FfiConverterRustBuffer<PushResult> {
    override fun read(buf: ByteBuffer): PushResult {
        return PushResult(
            accepted = FfiConverterBoolean.read(buf),
            appliedSeq = FfiConverterLong.read(buf),
            left = FfiConverterLong.read(buf),
            status = FfiConverterUShort.read(buf),
            error = FfiConverterString.read(buf),
            message = FfiConverterString.read(buf),
            seq = FfiConverterOptionalLong.read(buf),
        )
    }

    override fun allocationSize(value: PushResult) = (
            FfiConverterBoolean.allocationSize(value.accepted) +
            FfiConverterLong.allocationSize(value.appliedSeq) +
            FfiConverterLong.allocationSize(value.left) +
            FfiConverterUShort.allocationSize(value.status) +
            FfiConverterString.allocationSize(value.error) +
            FfiConverterString.allocationSize(value.message) +
            FfiConverterOptionalLong.allocationSize(value.seq)
    )

    override fun write(value: PushResult, buf: ByteBuffer) {
        FfiConverterBoolean.write(value.accepted, buf)
        FfiConverterLong.write(value.appliedSeq, buf)
        FfiConverterLong.write(value.left, buf)
        FfiConverterUShort.write(value.status, buf)
        FfiConverterString.write(value.error, buf)
        FfiConverterString.write(value.message, buf)
        // seq is the one nullable field here and goes through the optional Long converter; error
        // and message use the plain String converter, so they are never null.
        FfiConverterOptionalLong.write(value.seq, buf)
    }
}
