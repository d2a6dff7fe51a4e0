/*
 * Wraps FfiConverterTypeWordPart to carry a nullable WordPart, putting one byte first that says
 * whether a value follows.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterOptionalTypeWordPart: FfiConverterRustBuffer<WordPart?> {
    override fun read(buf: ByteBuffer): WordPart? {
        // On a zero tag nothing further is consumed, so buf is left at the next field.
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeWordPart.read(buf)
    }

    override fun allocationSize(value: WordPart?): ULong {
        if (value == null) {
            return 1UL
        } else {
            return 1UL + FfiConverterTypeWordPart.allocationSize(value)
        }
    }

    override fun write(value: WordPart?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterTypeWordPart.write(value, buf)
        }
    }
}
