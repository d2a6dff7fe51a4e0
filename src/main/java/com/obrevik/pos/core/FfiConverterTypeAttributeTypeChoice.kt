/*
 * Converts an AttributeTypeChoice to and from buffer bytes as two strings, index then name,
 * followed by the shown flag. index is a String field here, not a number. read, allocationSize and
 * write keep this same order.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

object FfiConverterTypeAttributeTypeChoice: FfiConverterRustBuffer<AttributeTypeChoice> {
    override fun read(buf: ByteBuffer): AttributeTypeChoice {
        return AttributeTypeChoice(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterBoolean.read(buf),
        )
    }

    override fun allocationSize(value: AttributeTypeChoice) = (
            FfiConverterString.allocationSize(value.index) +
            FfiConverterString.allocationSize(value.name) +
            FfiConverterBoolean.allocationSize(value.shown)
    )

    override fun write(value: AttributeTypeChoice, buf: ByteBuffer) {
        FfiConverterString.write(value.index, buf)
        FfiConverterString.write(value.name, buf)
        FfiConverterBoolean.write(value.shown, buf)
    }
}
