/*
 * Encodes and decodes a list of HomeStockLine as a 4-byte count plus the elements, so write and
 * read must keep the same order.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeHomeStockLine: FfiConverterRustBuffer<List<HomeStockLine>> {
    override fun read(buf: ByteBuffer): List<HomeStockLine> {
        val len = buf.getInt()
        return List<HomeStockLine>(len) {
            FfiConverterTypeHomeStockLine.read(buf)
        }
    }

    override fun allocationSize(value: List<HomeStockLine>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeHomeStockLine.allocationSize(it) }.sum()
        // For example, two lines of 12 bytes each give 4 + 24 = 28 bytes.
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<HomeStockLine>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeHomeStockLine.write(it, buf)
        }
    }
}
