/*
 * Converts a ReadingRefusal to and from a ByteBuffer as a status Long and then its sequence of
 * word parts, with read, write and allocationSize all handling the same pair in the same order, so
 * a buffer written here reads back field for field.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeReadingRefusal: FfiConverterRustBuffer<ReadingRefusal> {
    override fun read(buf: ByteBuffer): ReadingRefusal {
        return ReadingRefusal(
            FfiConverterLong.read(buf),
            FfiConverterSequenceTypeWordPart.read(buf),
        )
    }

    override fun allocationSize(value: ReadingRefusal) = (
            FfiConverterLong.allocationSize(value.`status`) +
            FfiConverterSequenceTypeWordPart.allocationSize(value.`parts`)
    )

    override fun write(value: ReadingRefusal, buf: ByteBuffer) {
            FfiConverterLong.write(value.`status`, buf)
            FfiConverterSequenceTypeWordPart.write(value.`parts`, buf)
    }
}
