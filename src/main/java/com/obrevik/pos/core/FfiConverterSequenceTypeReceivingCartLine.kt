/*
 * Converts a list of ReceivingCartLine to and from a byte buffer, delegating each element to
 * FfiConverterTypeReceivingCartLine. allocationSize sums the same bytes that write puts.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * An Int count, then the items in list order.
 */
public object FfiConverterSequenceTypeReceivingCartLine: FfiConverterRustBuffer<List<ReceivingCartLine>> {
    override fun read(buf: ByteBuffer): List<ReceivingCartLine> {
        val len = buf.getInt()
        // Elements are read in index order, and each read advances the buffer. A negative count
        // makes the list constructor throw.
        return List<ReceivingCartLine>(len) {
            FfiConverterTypeReceivingCartLine.read(buf)
        }
    }

    override fun allocationSize(value: List<ReceivingCartLine>): ULong {
        val sizeForLength = 4UL
        // For example, four lines of 12 bytes each give 4 + 48 = 52. An empty list gives 4.
        val sizeForItems = value.map { FfiConverterTypeReceivingCartLine.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<ReceivingCartLine>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.iterator().forEach {
            FfiConverterTypeReceivingCartLine.write(it, buf)
        }
    }
}
