/*
 * Converts a FieldError to and from a ByteBuffer as four fields in a fixed order: field and key
 * strings, a list of argument strings, then a words string. read, write and allocationSize all
 * follow that order.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeFieldError : FfiConverterRustBuffer<FieldError> {
    override fun read(buf: ByteBuffer): FieldError {
        // The arguments go in by position. field and key are both strings, so a mismatch in order
        // with write would swap them without any error.
        return FieldError(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterSequenceString.read(buf),
            FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: FieldError) = (
            FfiConverterString.allocationSize(value.`field`) +
            FfiConverterString.allocationSize(value.`key`) +
            FfiConverterSequenceString.allocationSize(value.`args`) +
            FfiConverterString.allocationSize(value.`words`)
    )

    override fun write(value: FieldError, buf: ByteBuffer) {
        FfiConverterString.write(value.`field`, buf)
        FfiConverterString.write(value.`key`, buf)
        FfiConverterSequenceString.write(value.`args`, buf)
        FfiConverterString.write(value.`words`, buf)
    }
}
