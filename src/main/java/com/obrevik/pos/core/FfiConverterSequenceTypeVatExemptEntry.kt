/*
 * Reads and writes lists of VatExemptEntry with the same count-then-elements layout, handing each
 * element to FfiConverterTypeVatExemptEntry.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/** Converts a length-prefixed sequence of `VatExemptEntry` records. */
public object FfiConverterSequenceTypeVatExemptEntry: FfiConverterRustBuffer<List<VatExemptEntry>> {
    override fun read(buf: ByteBuffer): List<VatExemptEntry> {
        val len = buf.getInt()
        return List<VatExemptEntry>(len) {
            FfiConverterTypeVatExemptEntry.read(buf)
        }
    }

    override fun allocationSize(value: List<VatExemptEntry>): ULong {
        // The count prefix is a 4-byte Int, so an empty list still needs 4 bytes, and two elements
        // of 10 bytes each give 24.
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeVatExemptEntry.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<VatExemptEntry>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeVatExemptEntry.write(it, buf)
        }
    }
}
