/*
 * Gives ItemForm? a buffer encoding by pairing one presence byte with FfiConverterTypeItemForm.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * Null is a single 0 byte; otherwise a 1 byte is followed by the value.
 */
public object FfiConverterOptionalTypeItemForm: FfiConverterRustBuffer<ItemForm?> {
    override fun read(buf: ByteBuffer): ItemForm? {
        // On a 0 tag, nothing past that byte is consumed.
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeItemForm.read(buf)
    }

    /**
     * Sizes what write will put: 1 byte for null, otherwise 1 plus the form's own size.
     */
    override fun allocationSize(value: ItemForm?): ULong {
        if (value == null) {
            return 1UL
        } else {
            return 1UL + FfiConverterTypeItemForm.allocationSize(value)
        }
    }

    override fun write(value: ItemForm?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterTypeItemForm.write(value, buf)
        }
    }
}
