/*
 * Maps a list of TaxJurisdictionRow onto a buffer as an Int element count then each row's
 * encoding, and rebuilds the list from that layout.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

object FfiConverterSequenceTypeTaxJurisdictionRow : FfiConverterRustBuffer<List<TaxJurisdictionRow>> {
    override fun allocationSize(value: List<TaxJurisdictionRow>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeTaxJurisdictionRow.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<TaxJurisdictionRow>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.iterator().forEach {
            FfiConverterTypeTaxJurisdictionRow.write(it, buf)
        }
    }

    override fun read(buf: ByteBuffer): List<TaxJurisdictionRow> {
        // A negative count makes the List constructor throw an IllegalArgumentException.
        val len = buf.getInt()
        return List<TaxJurisdictionRow>(len) {
            FfiConverterTypeTaxJurisdictionRow.read(buf)
        }
    }
}
