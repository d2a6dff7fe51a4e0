/*
 * Encodes a list of TaxLine as a 4-byte count plus each line in order, and decodes the same shape.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

object FfiConverterSequenceTypeTaxLine : FfiConverterRustBuffer<List<TaxLine>> {
    override fun allocationSize(value: List<TaxLine>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeTaxLine.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<TaxLine>, buf: ByteBuffer) {
        // putInt follows the buffer's byte order; read's getInt needs that same order to recover
        // this count.
        buf.putInt(value.size)
        value.iterator().forEach {
            FfiConverterTypeTaxLine.write(it, buf)
        }
    }

    override fun read(buf: ByteBuffer): List<TaxLine> {
        val len = buf.getInt()
        return List<TaxLine>(len) {
            FfiConverterTypeTaxLine.read(buf)
        }
    }
}
