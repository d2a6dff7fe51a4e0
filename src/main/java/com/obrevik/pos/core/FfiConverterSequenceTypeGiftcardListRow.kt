/*
 * Reads and writes lists of GiftcardListRow through a buffer, framing the rows with a leading int
 * count and letting FfiConverterTypeGiftcardListRow handle each row.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeGiftcardListRow: FfiConverterRustBuffer<List<GiftcardListRow>> {
    override fun read(buf: ByteBuffer): List<GiftcardListRow> {
        val len = buf.getInt()
        return List<GiftcardListRow>(len) {
            FfiConverterTypeGiftcardListRow.read(buf)
        }
    }

    override fun allocationSize(value: List<GiftcardListRow>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeGiftcardListRow.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<GiftcardListRow>, buf: ByteBuffer) {
        // The count goes first and the rows follow in list order, which matches how read rebuilds
        // the list index by index.
        buf.putInt(value.size)
        value.iterator().forEach {
            FfiConverterTypeGiftcardListRow.write(it, buf)
        }
    }
}
