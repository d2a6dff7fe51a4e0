/*
 * Converts a nullable SalesListRow to and from a byte buffer, using a presence tag and delegating
 * the value to FfiConverterTypeSalesListRow. allocationSize counts exactly the bytes that write
 * puts.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * Null is a single 0 byte; otherwise a 1 byte is followed by the value.
 */
public object FfiConverterOptionalTypeSalesListRow: FfiConverterRustBuffer<SalesListRow?> {
    override fun read(buf: ByteBuffer): SalesListRow? {
        // The tag byte is consumed before the check. Any tag other than 0 counts as present.
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeSalesListRow.read(buf)
    }

    override fun allocationSize(value: SalesListRow?): ULong {
        if (value == null) {
            return 1UL
        } else {
            // For example, a 30-byte row needs 31 bytes.
            return 1UL + FfiConverterTypeSalesListRow.allocationSize(value)
        }
    }

    override fun write(value: SalesListRow?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterTypeSalesListRow.write(value, buf)
        }
    }
}
