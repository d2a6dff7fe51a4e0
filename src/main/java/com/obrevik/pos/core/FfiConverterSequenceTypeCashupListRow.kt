/*
 * Converts List<CashupListRow> to and from a byte buffer as a 4-byte Int count and then each row,
 * in order, through FfiConverterTypeCashupListRow.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeCashupListRow: FfiConverterRustBuffer<List<CashupListRow>> {
    override fun read(buf: ByteBuffer): List<CashupListRow> {
        // For an empty list only these 4 bytes are consumed and an empty List is returned.
        val len = buf.getInt()
        return List(len) {
            FfiConverterTypeCashupListRow.read(buf)
        }
    }

    override fun allocationSize(value: List<CashupListRow>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeCashupListRow.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<CashupListRow>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.iterator().forEach {
            FfiConverterTypeCashupListRow.write(it, buf)
        }
    }
}
