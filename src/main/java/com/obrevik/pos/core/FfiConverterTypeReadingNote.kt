/*
 * Encodes and decodes a ReadingNote as five consecutive fields in a ByteBuffer: warning, words,
 * labels, labelsAt and link. Only each converter's own format marks where one field ends, so read,
 * write and allocationSize must list the fields in the same order.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeReadingNote: FfiConverterRustBuffer<ReadingNote> {
    override fun read(buf: ByteBuffer): ReadingNote {
        return ReadingNote(
            FfiConverterBoolean.read(buf),
            FfiConverterTypeWordPart.read(buf),
            FfiConverterSequenceString.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: ReadingNote) = (
            FfiConverterBoolean.allocationSize(value.`warning`) +
            FfiConverterTypeWordPart.allocationSize(value.`words`) +
            FfiConverterSequenceString.allocationSize(value.`labels`) +
            FfiConverterLong.allocationSize(value.`labelsAt`) +
            FfiConverterString.allocationSize(value.`link`)
    )

    override fun write(value: ReadingNote, buf: ByteBuffer) {
            FfiConverterBoolean.write(value.`warning`, buf)
            FfiConverterTypeWordPart.write(value.`words`, buf)
            FfiConverterSequenceString.write(value.`labels`, buf)
            // Written after labels, so read takes this Long only once the whole string sequence
            // has been consumed.
            FfiConverterLong.write(value.`labelsAt`, buf)
            FfiConverterString.write(value.`link`, buf)
    }
}
