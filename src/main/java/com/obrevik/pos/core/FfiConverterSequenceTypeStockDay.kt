/*
 * Serializes a list of StockDay as a 4-byte length prefix and then each day encoded by
 * FfiConverterTypeStockDay, with allocationSize summing the prefix and element sizes.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

object FfiConverterSequenceTypeStockDay: FfiConverterRustBuffer<List<StockDay>> {
    override fun read(buf: ByteBuffer): List<StockDay> {
        val len = buf.getInt()
        // Elements are decoded one after another, because each read advances the shared buffer
        // position past the previous element.
        return List<StockDay>(len) {
            FfiConverterTypeStockDay.read(buf)
        }
    }

    override fun allocationSize(value: List<StockDay>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeStockDay.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<StockDay>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeStockDay.write(it, buf)
        }
    }
}
