/*
 * Converts a list of ReceivingScreenLine to and from a byte buffer, delegating each element to
 * FfiConverterTypeReceivingScreenLine. allocationSize sums the same bytes that write puts.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * An Int count, then the items in list order.
 */
public object FfiConverterSequenceTypeReceivingScreenLine: FfiConverterRustBuffer<List<ReceivingScreenLine>> {
    override fun read(buf: ByteBuffer): List<ReceivingScreenLine> {
        val len = buf.getInt()
        // Elements are read in index order, and each read advances the buffer. A negative count
        // makes the list constructor throw.
        return List<ReceivingScreenLine>(len) {
            FfiConverterTypeReceivingScreenLine.read(buf)
        }
    }

    override fun allocationSize(value: List<ReceivingScreenLine>): ULong {
        val sizeForLength = 4UL
        // For example, five lines of 10 bytes each give 4 + 50 = 54. An empty list gives 4.
        val sizeForItems = value.map { FfiConverterTypeReceivingScreenLine.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<ReceivingScreenLine>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.iterator().forEach {
            FfiConverterTypeReceivingScreenLine.write(it, buf)
        }
    }
}
