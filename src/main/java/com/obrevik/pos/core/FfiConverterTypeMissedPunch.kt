/*
 * Encodes a MissedPunch as personId and locationId, then kind, date, time and reason, with those
 * last four as strings, and decodes it in that order. allocationSize totals the six field sizes so
 * the buffer passed to write has room for them. Nothing here parses or checks the date or time
 * text.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeMissedPunch: FfiConverterRustBuffer<MissedPunch> {
    override fun read(buf: ByteBuffer): MissedPunch {
        // Arguments bind by position, so this order must match both the constructor and write.
        return MissedPunch(
            FfiConverterLong.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: MissedPunch) = (
            FfiConverterLong.allocationSize(value.personId) +
            FfiConverterLong.allocationSize(value.locationId) +
            FfiConverterString.allocationSize(value.kind) +
            FfiConverterString.allocationSize(value.date) +
            FfiConverterString.allocationSize(value.time) +
            FfiConverterString.allocationSize(value.reason)
    )

    override fun write(value: MissedPunch, buf: ByteBuffer) {
        FfiConverterLong.write(value.personId, buf)
        FfiConverterLong.write(value.locationId, buf)
        FfiConverterString.write(value.kind, buf)
        FfiConverterString.write(value.date, buf)
        FfiConverterString.write(value.time, buf)
        FfiConverterString.write(value.reason, buf)
    }
}
