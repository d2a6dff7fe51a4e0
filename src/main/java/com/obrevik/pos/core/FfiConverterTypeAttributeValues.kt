/*
 * Converts AttributeValues as a Choice sequence followed by an optional FormError, in that order
 * for read, allocationSize and write. The error goes through the optional converter, so a null
 * error is a valid value.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

object FfiConverterTypeAttributeValues: FfiConverterRustBuffer<AttributeValues> {
    override fun read(buf: ByteBuffer): AttributeValues {
        return AttributeValues(
            FfiConverterSequenceTypeChoice.read(buf),
            FfiConverterOptionalTypeFormError.read(buf),
        )
    }

    override fun allocationSize(value: AttributeValues) = (
            FfiConverterSequenceTypeChoice.allocationSize(value.values) +
            FfiConverterOptionalTypeFormError.allocationSize(value.error)
    )

    override fun write(value: AttributeValues, buf: ByteBuffer) {
        FfiConverterSequenceTypeChoice.write(value.values, buf)
        FfiConverterOptionalTypeFormError.write(value.error, buf)
    }
}
