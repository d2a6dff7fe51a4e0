/*
 * Converts a list of ReceiptTable to and from a byte buffer, delegating each element to
 * FfiConverterTypeReceiptTable. allocationSize sums the same bytes that write puts.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * An Int count, then the items in list order.
 */
public object FfiConverterSequenceTypeReceiptTable: FfiConverterRustBuffer<List<ReceiptTable>> {
    override fun read(buf: ByteBuffer): List<ReceiptTable> {
        val len = buf.getInt()
        // Elements are read in index order, and each read advances the buffer. A negative count
        // makes the list constructor throw.
        return List<ReceiptTable>(len) {
            FfiConverterTypeReceiptTable.read(buf)
        }
    }

    override fun allocationSize(value: List<ReceiptTable>): ULong {
        val sizeForLength = 4UL
        // For example, two tables of 30 bytes each give 4 + 60 = 64. An empty list gives 4.
        val sizeForItems = value.map { FfiConverterTypeReceiptTable.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<ReceiptTable>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.iterator().forEach {
            FfiConverterTypeReceiptTable.write(it, buf)
        }
    }
}
