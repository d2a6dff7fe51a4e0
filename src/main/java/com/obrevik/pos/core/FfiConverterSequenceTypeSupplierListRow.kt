/*
 * Encodes and decodes lists of SupplierListRow in a ByteBuffer as an Int count followed by the
 * elements, with FfiConverterTypeSupplierListRow handling each row.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeSupplierListRow: FfiConverterRustBuffer<List<SupplierListRow>> {
    override fun read(buf: ByteBuffer): List<SupplierListRow> {
        val len = buf.getInt()
        return List<SupplierListRow>(len) {
            FfiConverterTypeSupplierListRow.read(buf)
        }
    }

    override fun allocationSize(value: List<SupplierListRow>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeSupplierListRow.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<SupplierListRow>, buf: ByteBuffer) {
        // The count written here is the number of elements read takes back, so the rows must
        // follow directly and in this order.
        buf.putInt(value.size)
        value.iterator().forEach {
            FfiConverterTypeSupplierListRow.write(it, buf)
        }
    }
}
