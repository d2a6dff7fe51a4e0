/*
 * Converts a Suggestion to and from a ByteBuffer as two strings. Because value and label have the
 * same type, only their order (value first) tells them apart, so read and write must keep it.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeSuggestion: FfiConverterRustBuffer<Suggestion> {
    override fun read(buf: ByteBuffer): Suggestion {
        return Suggestion(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: Suggestion) = (
            FfiConverterString.allocationSize(value.`value`) +
            FfiConverterString.allocationSize(value.`label`)
    )

    override fun write(value: Suggestion, buf: ByteBuffer) {
            FfiConverterString.write(value.`value`, buf)
            FfiConverterString.write(value.`label`, buf)
    }
}
