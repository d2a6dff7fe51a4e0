/*
 * Converts a StaleShift to and from a ByteBuffer as the Long shift followed by the String
 * openedAt.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

object FfiConverterTypeStaleShift : FfiConverterRustBuffer<StaleShift> {
    override fun read(buf: ByteBuffer): StaleShift {
        return StaleShift(
            shift = FfiConverterLong.read(buf),
            openedAt = FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: StaleShift) = (
            FfiConverterLong.allocationSize(value.shift) +
            FfiConverterString.allocationSize(value.openedAt)
    )

    /**
     * Write order must mirror read, or read would decode the openedAt bytes as the shift.
     */
    override fun write(value: StaleShift, buf: ByteBuffer) {
        FfiConverterLong.write(value.shift, buf)
        FfiConverterString.write(value.openedAt, buf)
    }
}
