/*
 * Lets a CustomerStats that may be missing travel in a ByteBuffer, marking presence with one byte
 * before FfiConverterTypeCustomerStats handles the value.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * Null is a single 0 byte; otherwise a 1 byte is followed by the value.
 */
public object FfiConverterOptionalTypeCustomerStats: FfiConverterRustBuffer<CustomerStats?> {
    override fun read(buf: ByteBuffer): CustomerStats? {
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeCustomerStats.read(buf)
    }

    override fun allocationSize(value: CustomerStats?): ULong {
        if (value == null) {
            return 1UL
        } else {
            return 1UL + FfiConverterTypeCustomerStats.allocationSize(value)
        }
    }

    override fun write(value: CustomerStats?, buf: ByteBuffer) {
        // A null value writes only this byte, so it fills exactly the 1 byte that allocationSize
        // returns for null.
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterTypeCustomerStats.write(value, buf)
        }
    }
}
