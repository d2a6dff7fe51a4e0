/*
 * Converts a list of ItemListRow to and from a buffer as an Int count, then each row, written or
 * read by FfiConverterTypeItemListRow.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeItemListRow: FfiConverterRustBuffer<List<ItemListRow>> {
    override fun read(buf: ByteBuffer): List<ItemListRow> {
        val len = buf.getInt()
        return List<ItemListRow>(len) {
            FfiConverterTypeItemListRow.read(buf)
        }
    }

    override fun allocationSize(value: List<ItemListRow>): ULong {
        val sizeForLength = 4UL
        // Example: three 10-byte rows give 4 + 30 = 34 bytes, and an empty list needs only the
        // 4-byte count.
        val sizeForItems = value.map { FfiConverterTypeItemListRow.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<ItemListRow>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeItemListRow.write(it, buf)
        }
    }
}
