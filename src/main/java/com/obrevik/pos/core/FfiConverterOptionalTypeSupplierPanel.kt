/*
 * Converts a nullable SupplierPanel to and from a byte buffer, using a presence tag and delegating
 * the value to FfiConverterTypeSupplierPanel. allocationSize counts exactly the bytes that write
 * puts.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * Null is a single 0 byte; otherwise a 1 byte is followed by the value.
 */
public object FfiConverterOptionalTypeSupplierPanel: FfiConverterRustBuffer<SupplierPanel?> {
    override fun read(buf: ByteBuffer): SupplierPanel? {
        // The tag byte is consumed before the check. Any tag other than 0 counts as present.
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeSupplierPanel.read(buf)
    }

    override fun allocationSize(value: SupplierPanel?): ULong {
        if (value == null) {
            return 1UL
        } else {
            // For example, a 38-byte value needs 39 bytes.
            return 1UL + FfiConverterTypeSupplierPanel.allocationSize(value)
        }
    }

    override fun write(value: SupplierPanel?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterTypeSupplierPanel.write(value, buf)
        }
    }
}
