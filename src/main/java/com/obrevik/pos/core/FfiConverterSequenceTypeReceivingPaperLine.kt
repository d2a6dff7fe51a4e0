/*
 * Converts a list of ReceivingPaperLine to and from a byte buffer, delegating each element to
 * FfiConverterTypeReceivingPaperLine. allocationSize sums the same bytes that write puts.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * An Int count, then the items in list order.
 */
public object FfiConverterSequenceTypeReceivingPaperLine: FfiConverterRustBuffer<List<ReceivingPaperLine>> {
    override fun read(buf: ByteBuffer): List<ReceivingPaperLine> {
        val len = buf.getInt()
        // Elements are read in index order, and each read advances the buffer. A negative count
        // makes the list constructor throw.
        return List<ReceivingPaperLine>(len) {
            FfiConverterTypeReceivingPaperLine.read(buf)
        }
    }

    override fun allocationSize(value: List<ReceivingPaperLine>): ULong {
        val sizeForLength = 4UL
        // For example, two lines of 16 bytes each give 4 + 32 = 36. An empty list gives 4.
        val sizeForItems = value.map { FfiConverterTypeReceivingPaperLine.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<ReceivingPaperLine>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.iterator().forEach {
            FfiConverterTypeReceivingPaperLine.write(it, buf)
        }
    }
}
