/*
 * Reads and writes a ReadingTape as title, head, optional mark, lines and foot, in that order,
 * composing the TapeHead, WordPart and TapeLine converters. Each inner converter consumes its own
 * bytes from the shared buffer, so the next field starts wherever the previous one ended.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeReadingTape: FfiConverterRustBuffer<ReadingTape> {
    override fun read(buf: ByteBuffer): ReadingTape {
        return ReadingTape(
            FfiConverterString.read(buf),
            FfiConverterTypeTapeHead.read(buf),
            FfiConverterOptionalTypeWordPart.read(buf),
            FfiConverterSequenceTypeTapeLine.read(buf),
            FfiConverterTypeWordPart.read(buf),
        )
    }

    override fun allocationSize(value: ReadingTape) = (
            FfiConverterString.allocationSize(value.`title`) +
            FfiConverterTypeTapeHead.allocationSize(value.`head`) +
            FfiConverterOptionalTypeWordPart.allocationSize(value.`mark`) +
            FfiConverterSequenceTypeTapeLine.allocationSize(value.`lines`) +
            FfiConverterTypeWordPart.allocationSize(value.`foot`)
    )

    override fun write(value: ReadingTape, buf: ByteBuffer) {
            FfiConverterString.write(value.`title`, buf)
            FfiConverterTypeTapeHead.write(value.`head`, buf)
            // mark uses the optional WordPart converter, while foot, written last, uses the plain
            // one, so foot is always present.
            FfiConverterOptionalTypeWordPart.write(value.`mark`, buf)
            FfiConverterSequenceTypeTapeLine.write(value.`lines`, buf)
            FfiConverterTypeWordPart.write(value.`foot`, buf)
    }
}
