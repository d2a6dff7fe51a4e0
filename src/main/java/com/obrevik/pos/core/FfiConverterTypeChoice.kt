/*
 * Encodes a Choice as two strings, value then name, and decodes them in that order; allocationSize
 * adds the two string sizes so the buffer can be sized before write.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * @suppress
 */
public object FfiConverterTypeChoice: FfiConverterRustBuffer<Choice> {
    override fun read(buf: ByteBuffer): Choice {
        return Choice(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: Choice) = (
            FfiConverterString.allocationSize(value.`value`) +
            FfiConverterString.allocationSize(value.`name`)
    )

    override fun write(value: Choice, buf: ByteBuffer) {
        FfiConverterString.write(value.`value`, buf)
        FfiConverterString.write(value.`name`, buf)
    }
}
