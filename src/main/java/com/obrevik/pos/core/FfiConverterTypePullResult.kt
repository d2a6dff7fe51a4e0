/*
 * Converts a PullResult record to and from a ByteBuffer as a flat run of its nine fields, handing
 * each field to the converter for its own type. write lays the fields down in one fixed order,
 * read takes them back in that same order, and allocationSize adds up the size each field's
 * converter reports, so all three methods must list the fields identically.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypePullResult : FfiConverterRustBuffer<PullResult> {
    override fun read(buf: ByteBuffer): PullResult {
        return PullResult(
            accepted = FfiConverterBoolean.read(buf),
            applied = FfiConverterUInt.read(buf),
            skipped = FfiConverterUInt.read(buf),
            cursor = FfiConverterLong.read(buf),
            more = FfiConverterBoolean.read(buf),
            removed = FfiConverterSequenceLong.read(buf),
            status = FfiConverterUShort.read(buf),
            error = FfiConverterString.read(buf),
            message = FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: PullResult) = (
            FfiConverterBoolean.allocationSize(value.accepted) +
            FfiConverterUInt.allocationSize(value.applied) +
            FfiConverterUInt.allocationSize(value.skipped) +
            FfiConverterLong.allocationSize(value.cursor) +
            FfiConverterBoolean.allocationSize(value.more) +
            FfiConverterSequenceLong.allocationSize(value.removed) +
            FfiConverterUShort.allocationSize(value.status) +
            FfiConverterString.allocationSize(value.error) +
            FfiConverterString.allocationSize(value.message)
    )

    /**
     * Reordering, adding or dropping a field here without making the same change in read and
     * allocationSize would make read take bytes written for one field as another, because fields
     * are found purely by position.
     */
    override fun write(value: PullResult, buf: ByteBuffer) {
        FfiConverterBoolean.write(value.accepted, buf)
        FfiConverterUInt.write(value.applied, buf)
        FfiConverterUInt.write(value.skipped, buf)
        FfiConverterLong.write(value.cursor, buf)
        FfiConverterBoolean.write(value.more, buf)
        FfiConverterSequenceLong.write(value.removed, buf)
        FfiConverterUShort.write(value.status, buf)
        FfiConverterString.write(value.error, buf)
        FfiConverterString.write(value.message, buf)
    }
}
