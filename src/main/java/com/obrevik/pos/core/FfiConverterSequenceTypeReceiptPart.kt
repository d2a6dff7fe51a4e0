/*
 * Converts a list of ReceiptPart to and from a byte buffer, delegating each element to
 * FfiConverterTypeReceiptPart. allocationSize sums the same bytes that write puts.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * An Int count, then the items in list order.
 */
public object FfiConverterSequenceTypeReceiptPart: FfiConverterRustBuffer<List<ReceiptPart>> {
    override fun read(buf: ByteBuffer): List<ReceiptPart> {
        val len = buf.getInt()
        // Elements are read in index order, and each read advances the buffer. A negative count
        // makes the list constructor throw.
        return List<ReceiptPart>(len) {
            FfiConverterTypeReceiptPart.read(buf)
        }
    }

    override fun allocationSize(value: List<ReceiptPart>): ULong {
        val sizeForLength = 4UL
        // For example, two parts of 10 bytes each give 4 + 20 = 24. An empty list gives 4.
        val sizeForItems = value.map { FfiConverterTypeReceiptPart.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<ReceiptPart>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.iterator().forEach {
            FfiConverterTypeReceiptPart.write(it, buf)
        }
    }
}
