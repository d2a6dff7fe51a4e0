/*
 * Encodes an optional CustomerPanel: the tag byte is written and checked here, and everything
 * after it belongs to FfiConverterTypeCustomerPanel.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * Null is a single 0 byte; otherwise a 1 byte is followed by the value.
 */
public object FfiConverterOptionalTypeCustomerPanel: FfiConverterRustBuffer<CustomerPanel?> {
    override fun read(buf: ByteBuffer): CustomerPanel? {
        // Returning here leaves the buffer just after the single 0 byte, with nothing else
        // consumed for the absent panel.
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeCustomerPanel.read(buf)
    }

    override fun allocationSize(value: CustomerPanel?): ULong {
        if (value == null) {
            return 1UL
        } else {
            return 1UL + FfiConverterTypeCustomerPanel.allocationSize(value)
        }
    }

    override fun write(value: CustomerPanel?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterTypeCustomerPanel.write(value, buf)
        }
    }
}
