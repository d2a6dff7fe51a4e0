/*
 * Converts DeviceProblem? to and from bytes by wrapping FfiConverterTypeDeviceProblem with a
 * leading presence byte.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * Null is a single 0 byte; otherwise a 1 byte is followed by the value.
 */
public object FfiConverterOptionalTypeDeviceProblem: FfiConverterRustBuffer<DeviceProblem?> {
    override fun read(buf: ByteBuffer): DeviceProblem? {
        // Any nonzero tag counts as present, so read accepts more than write produces, since write
        // only emits 0 or 1.
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeDeviceProblem.read(buf)
    }

    override fun allocationSize(value: DeviceProblem?): ULong {
        if (value == null) {
            return 1UL
        } else {
            return 1UL + FfiConverterTypeDeviceProblem.allocationSize(value)
        }
    }

    override fun write(value: DeviceProblem?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            // The tag comes first, then the problem's own encoding, in the order read expects.
            buf.put(1)
            FfiConverterTypeDeviceProblem.write(value, buf)
        }
    }
}
