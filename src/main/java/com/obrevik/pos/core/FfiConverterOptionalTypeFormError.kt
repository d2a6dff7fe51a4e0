/*
 * Converts a FormError that may be null to and from a ByteBuffer, adding one tag byte around
 * FfiConverterTypeFormError.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * Null is a single 0 byte; otherwise a 1 byte is followed by the value.
 */
public object FfiConverterOptionalTypeFormError: FfiConverterRustBuffer<FormError?> {
    override fun read(buf: ByteBuffer): FormError? {
        // Null is produced only here. The tag is consumed, and nothing follows it for an absent
        // error.
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeFormError.read(buf)
    }

    override fun allocationSize(value: FormError?): ULong {
        if (value == null) {
            return 1UL
        } else {
            return 1UL + FfiConverterTypeFormError.allocationSize(value)
        }
    }

    override fun write(value: FormError?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterTypeFormError.write(value, buf)
        }
    }
}
