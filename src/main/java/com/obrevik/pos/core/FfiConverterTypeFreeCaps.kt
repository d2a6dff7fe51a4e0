/*
 * Converts a FreeCaps value to and from a byte buffer as four longs in a fixed order; read, write
 * and allocationSize must agree on that order and count, or decoding shifts onto the wrong bytes.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeFreeCaps: FfiConverterRustBuffer<FreeCaps> {
    override fun read(buf: ByteBuffer): FreeCaps {
        return FreeCaps(
            FfiConverterLong.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterLong.read(buf),
        )
    }

    /**
     * Each long takes 8 bytes, so the total here is always 4 × 8 = 32 bytes, whatever the field
     * values are.
     */
    override fun allocationSize(value: FreeCaps) = (
            FfiConverterLong.allocationSize(value.items) +
            FfiConverterLong.allocationSize(value.salesPerMonth) +
            FfiConverterLong.allocationSize(value.people) +
            FfiConverterLong.allocationSize(value.reportDays)
    )

    override fun write(value: FreeCaps, buf: ByteBuffer) {
            FfiConverterLong.write(value.items, buf)
            FfiConverterLong.write(value.salesPerMonth, buf)
            FfiConverterLong.write(value.people, buf)
            FfiConverterLong.write(value.reportDays, buf)
    }
}
