/*
 * Converts a WordPart to and from a ByteBuffer as key, then args, then text. The args list is
 * handled whole by FfiConverterSequenceString, which also supplies its size.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeWordPart: FfiConverterRustBuffer<WordPart> {
    override fun read(buf: ByteBuffer): WordPart {
        return WordPart(
            FfiConverterString.read(buf),
            FfiConverterSequenceString.read(buf),
            FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: WordPart) = (
            FfiConverterString.allocationSize(value.`key`) +
            FfiConverterSequenceString.allocationSize(value.`args`) +
            FfiConverterString.allocationSize(value.`text`)
    )

    override fun write(value: WordPart, buf: ByteBuffer) {
        FfiConverterString.write(value.`key`, buf)
        // args sits between two Strings, so read must decode the whole sequence before it reads
        // text.
        FfiConverterSequenceString.write(value.`args`, buf)
        FfiConverterString.write(value.`text`, buf)
    }
}
