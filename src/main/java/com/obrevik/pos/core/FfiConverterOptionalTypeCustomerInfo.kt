/*
 * Gives nullable CustomerInfo values a byte form by putting a tag byte ahead of what
 * FfiConverterTypeCustomerInfo writes, and reverses this on read.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * Null is a single 0 byte; otherwise a 1 byte is followed by the value.
 */
public object FfiConverterOptionalTypeCustomerInfo: FfiConverterRustBuffer<CustomerInfo?> {
    override fun read(buf: ByteBuffer): CustomerInfo? {
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeCustomerInfo.read(buf)
    }

    override fun allocationSize(value: CustomerInfo?): ULong {
        if (value == null) {
            return 1UL
        } else {
            // If the inner converter reports 30 bytes, the total is 31, which matches the extra
            // byte that write adds.
            return 1UL + FfiConverterTypeCustomerInfo.allocationSize(value)
        }
    }

    override fun write(value: CustomerInfo?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterTypeCustomerInfo.write(value, buf)
        }
    }
}
