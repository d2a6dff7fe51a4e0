/*
 * Converts a FormError to and from a ByteBuffer as field and key strings followed by a list of
 * WordPart values. read and write use that one order, and allocationSize adds up the three sizes.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeFormError : FfiConverterRustBuffer<FormError> {
    override fun read(buf: ByteBuffer): FormError {
        // The first two reads are both strings, so swapping them would not fail but would trade
        // field and key.
        return FormError(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterSequenceTypeWordPart.read(buf),
        )
    }

    override fun allocationSize(value: FormError) = (
            FfiConverterString.allocationSize(value.`field`) +
            FfiConverterString.allocationSize(value.`key`) +
            FfiConverterSequenceTypeWordPart.allocationSize(value.`args`)
    )

    override fun write(value: FormError, buf: ByteBuffer) {
        FfiConverterString.write(value.`field`, buf)
        FfiConverterString.write(value.`key`, buf)
        FfiConverterSequenceTypeWordPart.write(value.`args`, buf)
    }
}
