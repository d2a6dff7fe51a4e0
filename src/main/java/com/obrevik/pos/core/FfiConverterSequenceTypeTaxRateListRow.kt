/*
 * Turns a list of TaxRateListRow into a count-prefixed byte sequence and back, with allocationSize
 * giving the exact length write needs.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

object FfiConverterSequenceTypeTaxRateListRow : FfiConverterRustBuffer<List<TaxRateListRow>> {
    override fun allocationSize(value: List<TaxRateListRow>): ULong {
        val sizeForLength = 4UL
        // Summing per-row sizes covers rows whose encodings differ in length; three rows of 8
        // bytes give 4 + 24 = 28.
        val sizeForItems = value.map { FfiConverterTypeTaxRateListRow.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<TaxRateListRow>, buf: ByteBuffer) {
        // value.size is an Int, so it fills the 4-byte prefix reserved by allocationSize
        // with no conversion.
        buf.putInt(value.size)
        value.iterator().forEach {
            FfiConverterTypeTaxRateListRow.write(it, buf)
        }
    }

    override fun read(buf: ByteBuffer): List<TaxRateListRow> {
        val len = buf.getInt()
        return List<TaxRateListRow>(len) {
            FfiConverterTypeTaxRateListRow.read(buf)
        }
    }
}
