/*
 * Converts a list of StockAt to and from a buffer as an int count followed by each element, with
 * FfiConverterTypeStockAt handling every element.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

object FfiConverterSequenceTypeStockAt: FfiConverterRustBuffer<List<StockAt>> {
    override fun read(buf: ByteBuffer): List<StockAt> {
        val len = buf.getInt()
        return List<StockAt>(len) {
            FfiConverterTypeStockAt.read(buf)
        }
    }

    override fun allocationSize(value: List<StockAt>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeStockAt.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<StockAt>, buf: ByteBuffer) {
        // The count goes in before any element, matching the order read expects, and each element
        // then advances the buffer position in sequence.
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeStockAt.write(it, buf)
        }
    }
}
