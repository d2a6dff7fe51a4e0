/*
 * Serializes a list of TaxCategoryRow as a 4-byte count followed by each element's encoding, and
 * reads that layout back.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

object FfiConverterSequenceTypeTaxCategoryRow : FfiConverterRustBuffer<List<TaxCategoryRow>> {
    override fun allocationSize(value: List<TaxCategoryRow>): ULong {
        val sizeForLength = 4UL
        // Elements are measured one by one; rows of 10 and 6 bytes give 4 + 16 = 20.
        val sizeForItems = value.map { FfiConverterTypeTaxCategoryRow.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<TaxCategoryRow>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.iterator().forEach {
            FfiConverterTypeTaxCategoryRow.write(it, buf)
        }
    }

    override fun read(buf: ByteBuffer): List<TaxCategoryRow> {
        val len = buf.getInt()
        return List<TaxCategoryRow>(len) {
            FfiConverterTypeTaxCategoryRow.read(buf)
        }
    }
}
