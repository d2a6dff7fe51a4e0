/*
 * Converts lists of PaymentOption to and from a byte buffer as an Int count, then each element
 * through FfiConverterTypePaymentOption, keeping list order.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterSequenceTypePaymentOption: FfiConverterRustBuffer<List<PaymentOption>> {
    override fun read(buf: ByteBuffer): List<PaymentOption> {
        val len = buf.getInt()
        return List<PaymentOption>(len) {
            FfiConverterTypePaymentOption.read(buf)
        }
    }

    override fun allocationSize(value: List<PaymentOption>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.sumOf { FfiConverterTypePaymentOption.allocationSize(it) }
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<PaymentOption>, buf: ByteBuffer) {
        // Writing the size first and then the elements in iteration order mirrors read, which
        // takes the count before building the list.
        buf.putInt(value.size)
        value.iterator().forEach {
            FfiConverterTypePaymentOption.write(it, buf)
        }
    }
}
