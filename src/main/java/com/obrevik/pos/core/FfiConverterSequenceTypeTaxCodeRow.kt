/*
 * Writes and reads lists of TaxCodeRow in a count-prefixed layout whose byte total allocationSize
 * computes ahead of write.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

object FfiConverterSequenceTypeTaxCodeRow : FfiConverterRustBuffer<List<TaxCodeRow>> {
    override fun allocationSize(value: List<TaxCodeRow>): ULong {
        val sizeForLength = 4UL
        // An empty list sums to zero, so it still costs the 4-byte count, which write fills with
        // 0.
        val sizeForItems = value.map { FfiConverterTypeTaxCodeRow.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<TaxCodeRow>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.iterator().forEach {
            FfiConverterTypeTaxCodeRow.write(it, buf)
        }
    }

    override fun read(buf: ByteBuffer): List<TaxCodeRow> {
        val len = buf.getInt()
        return List<TaxCodeRow>(len) {
            FfiConverterTypeTaxCodeRow.read(buf)
        }
    }
}
