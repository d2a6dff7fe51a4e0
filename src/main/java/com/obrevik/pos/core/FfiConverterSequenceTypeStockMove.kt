/*
 * Reads and writes a list of StockMove as a 32-bit count followed by each move, with
 * FfiConverterTypeStockMove encoding every element in list order.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

object FfiConverterSequenceTypeStockMove: FfiConverterRustBuffer<List<StockMove>> {
    override fun read(buf: ByteBuffer): List<StockMove> {
        val len = buf.getInt()
        return List<StockMove>(len) {
            FfiConverterTypeStockMove.read(buf)
        }
    }

    override fun allocationSize(value: List<StockMove>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeStockMove.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<StockMove>, buf: ByteBuffer) {
        // The size written here is what read later uses as the number of element reads, so it has
        // to equal the number of elements written below.
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeStockMove.write(it, buf)
        }
    }
}
