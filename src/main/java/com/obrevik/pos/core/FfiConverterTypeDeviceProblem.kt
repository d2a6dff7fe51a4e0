/*
 * Converts a DeviceProblem record to and from a byte buffer as two strings: at, then what.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

object FfiConverterTypeDeviceProblem : FfiConverterRustBuffer<DeviceProblem> {
    /**
     * Both fields are strings, so swapping the read order would swap at and what without raising
     * any error.
     */
    override fun read(buf: ByteBuffer): DeviceProblem {
        return DeviceProblem(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: DeviceProblem) =
        (
            FfiConverterString.allocationSize(value.at) +
                FfiConverterString.allocationSize(value.what)
        )

    override fun write(value: DeviceProblem, buf: ByteBuffer) {
        FfiConverterString.write(value.at, buf)
        FfiConverterString.write(value.what, buf)
    }
}
