/*
 * Reads, sizes and writes lists of PaymentTotal in a byte buffer as a 4-byte count followed by the
 * elements encoded by FfiConverterTypePaymentTotal.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterSequenceTypePaymentTotal: FfiConverterRustBuffer<List<PaymentTotal>> {
    override fun read(buf: ByteBuffer): List<PaymentTotal> {
        val len = buf.getInt()
        // A count of 0 yields an empty list with no element reads; a negative count throws
        // IllegalArgumentException.
        return List<PaymentTotal>(len) {
            FfiConverterTypePaymentTotal.read(buf)
        }
    }

    override fun allocationSize(value: List<PaymentTotal>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.sumOf { FfiConverterTypePaymentTotal.allocationSize(it) }
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<PaymentTotal>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.iterator().forEach {
            FfiConverterTypePaymentTotal.write(it, buf)
        }
    }
}
