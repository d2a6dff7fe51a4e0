/*
 * Converts a list of ReceiptCell to and from a byte buffer, delegating each element to
 * FfiConverterTypeReceiptCell. allocationSize sums the same bytes that write puts.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * An Int count, then the items in list order.
 */
public object FfiConverterSequenceTypeReceiptCell: FfiConverterRustBuffer<List<ReceiptCell>> {
    override fun read(buf: ByteBuffer): List<ReceiptCell> {
        val len = buf.getInt()
        // Elements are read in index order, and each read advances the buffer. A negative count
        // makes the list constructor throw.
        return List<ReceiptCell>(len) {
            FfiConverterTypeReceiptCell.read(buf)
        }
    }

    override fun allocationSize(value: List<ReceiptCell>): ULong {
        val sizeForLength = 4UL
        // For example, three cells of 5 bytes each give 4 + 15 = 19. An empty list gives 4.
        val sizeForItems = value.map { FfiConverterTypeReceiptCell.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<ReceiptCell>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.iterator().forEach {
            FfiConverterTypeReceiptCell.write(it, buf)
        }
    }
}
