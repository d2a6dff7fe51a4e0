/*
 * Encodes a list of VatExemptBulkRow values as a 4-byte element count followed by each element in
 * list order, and decodes that same layout; allocationSize predicts how many bytes write produces.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/** Converts a length-prefixed sequence of `VatExemptBulkRow` records. */
public object FfiConverterSequenceTypeVatExemptBulkRow: FfiConverterRustBuffer<List<VatExemptBulkRow>> {
    override fun read(buf: ByteBuffer): List<VatExemptBulkRow> {
        val len = buf.getInt()
        // A negative count makes List throw IllegalArgumentException.
        return List<VatExemptBulkRow>(len) {
            FfiConverterTypeVatExemptBulkRow.read(buf)
        }
    }

    override fun allocationSize(value: List<VatExemptBulkRow>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeVatExemptBulkRow.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<VatExemptBulkRow>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeVatExemptBulkRow.write(it, buf)
        }
    }
}
