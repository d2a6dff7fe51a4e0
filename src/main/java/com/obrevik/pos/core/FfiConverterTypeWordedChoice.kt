/*
 * Converts a WordedChoice to and from a ByteBuffer as a String value followed by a nested
 * WordPart.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeWordedChoice: FfiConverterRustBuffer<WordedChoice> {
    override fun read(buf: ByteBuffer): WordedChoice {
        return WordedChoice(
            FfiConverterString.read(buf),
            FfiConverterTypeWordPart.read(buf),
        )
    }

    override fun allocationSize(value: WordedChoice) = (
            FfiConverterString.allocationSize(value.`value`) +
            FfiConverterTypeWordPart.allocationSize(value.`words`)
    )

    override fun write(value: WordedChoice, buf: ByteBuffer) {
        FfiConverterString.write(value.`value`, buf)
        // The WordPart is written inline through its own converter, so its key, args and text
        // bytes follow value directly, and read decodes them in that order.
        FfiConverterTypeWordPart.write(value.`words`, buf)
    }
}
