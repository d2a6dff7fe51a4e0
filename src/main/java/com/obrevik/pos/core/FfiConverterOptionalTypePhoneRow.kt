/*
 * Converts a nullable PhoneRow to and from a ByteBuffer, with one tag byte written here and the
 * row left to FfiConverterTypePhoneRow.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * Null is a single 0 byte; otherwise a 1 byte is followed by the value.
 */
public object FfiConverterOptionalTypePhoneRow: FfiConverterRustBuffer<PhoneRow?> {
    override fun read(buf: ByteBuffer): PhoneRow? {
        // Null is returned only for a 0 tag, and the position then sits just after that byte.
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypePhoneRow.read(buf)
    }

    override fun allocationSize(value: PhoneRow?): ULong {
        if (value == null) {
            return 1UL
        } else {
            return 1UL + FfiConverterTypePhoneRow.allocationSize(value)
        }
    }

    override fun write(value: PhoneRow?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterTypePhoneRow.write(value, buf)
        }
    }
}
