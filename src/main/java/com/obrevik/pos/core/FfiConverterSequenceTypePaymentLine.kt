/*
 * Carries lists of PaymentLine across a byte buffer: write puts the element count and then each
 * element, and read rebuilds the list in the same order.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterSequenceTypePaymentLine: FfiConverterRustBuffer<List<PaymentLine>> {
    override fun read(buf: ByteBuffer): List<PaymentLine> {
        val len = buf.getInt()
        return List<PaymentLine>(len) {
            FfiConverterTypePaymentLine.read(buf)
        }
    }

    override fun allocationSize(value: List<PaymentLine>): ULong {
        // These 4 bytes cover the Int count written by putInt; element sizes come from
        // FfiConverterTypePaymentLine.
        val sizeForLength = 4UL
        val sizeForItems = value.sumOf { FfiConverterTypePaymentLine.allocationSize(it) }
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<PaymentLine>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.iterator().forEach {
            FfiConverterTypePaymentLine.write(it, buf)
        }
    }
}
