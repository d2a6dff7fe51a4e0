/*
 * Encodes a list of StockLocation as an int count followed by every location in order, using
 * FfiConverterTypeStockLocation for each element, and sizes the result with allocationSize.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

object FfiConverterSequenceTypeStockLocation: FfiConverterRustBuffer<List<StockLocation>> {
    override fun read(buf: ByteBuffer): List<StockLocation> {
        val len = buf.getInt()
        return List<StockLocation>(len) {
            FfiConverterTypeStockLocation.read(buf)
        }
    }

    override fun allocationSize(value: List<StockLocation>): ULong {
        val sizeForLength = 4UL
        // For an empty list the sum is 0, so the total is just the 4-byte count; three 12-byte
        // locations would give 4 + 36 = 40.
        val sizeForItems = value.map { FfiConverterTypeStockLocation.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<StockLocation>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeStockLocation.write(it, buf)
        }
    }
}
