/*
 * Converts a DateRange record to and from a byte buffer as three strings in a fixed order:
 * labelKey, from, then to.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

object FfiConverterTypeDateRange : FfiConverterRustBuffer<DateRange> {
    /**
     * All three fields are strings, so only their position tells them apart. Reading them in a
     * different order than write emits would silently swap the values.
     */
    override fun read(buf: ByteBuffer): DateRange {
        return DateRange(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: DateRange) =
        (
            FfiConverterString.allocationSize(value.labelKey) +
                FfiConverterString.allocationSize(value.from) +
                FfiConverterString.allocationSize(value.to)
        )

    override fun write(value: DateRange, buf: ByteBuffer) {
        FfiConverterString.write(value.labelKey, buf)
        FfiConverterString.write(value.from, buf)
        FfiConverterString.write(value.to, buf)
    }
}
