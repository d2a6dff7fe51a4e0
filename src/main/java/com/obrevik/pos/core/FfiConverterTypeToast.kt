/*
 * Encodes a Toast as its success boolean followed by its WordPart sequence, and read,
 * allocationSize and write keep that same two-field order.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeToast : FfiConverterRustBuffer<Toast> {
    override fun read(buf: ByteBuffer): Toast {
        return Toast(
            FfiConverterBoolean.read(buf),
            FfiConverterSequenceTypeWordPart.read(buf),
        )
    }

    /**
     * The size is the boolean's encoded size plus the sequence's, with no extra header.
     */
    override fun allocationSize(value: Toast) = (
            FfiConverterBoolean.allocationSize(value.success) +
            FfiConverterSequenceTypeWordPart.allocationSize(value.parts)
    )

    override fun write(value: Toast, buf: ByteBuffer) {
            FfiConverterBoolean.write(value.success, buf)
            FfiConverterSequenceTypeWordPart.write(value.parts, buf)
    }
}
