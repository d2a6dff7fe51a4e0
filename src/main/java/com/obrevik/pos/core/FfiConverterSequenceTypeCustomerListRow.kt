/*
 * Converts a list of CustomerListRow values to and from a byte buffer as a 4-byte count, then
 * every row in list order.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * @suppress
 */
public object FfiConverterSequenceTypeCustomerListRow: FfiConverterRustBuffer<List<CustomerListRow>> {
    override fun read(buf: ByteBuffer): List<CustomerListRow> {
        val len = buf.getInt()
        // Rows are decoded one after another from the shared buffer, index 0 first, so their order
        // matches write; a negative count makes List construction throw.
        return List<CustomerListRow>(len) {
            FfiConverterTypeCustomerListRow.read(buf)
        }
    }

    override fun allocationSize(value: List<CustomerListRow>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeCustomerListRow.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<CustomerListRow>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.iterator().forEach {
            FfiConverterTypeCustomerListRow.write(it, buf)
        }
    }
}
