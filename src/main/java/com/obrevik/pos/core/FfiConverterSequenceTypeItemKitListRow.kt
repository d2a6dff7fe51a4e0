/*
 * Decodes and encodes a list of ItemKitListRow as a 4-byte count followed by each row in list
 * order, each handled by FfiConverterTypeItemKitListRow.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeItemKitListRow: FfiConverterRustBuffer<List<ItemKitListRow>> {
    override fun read(buf: ByteBuffer): List<ItemKitListRow> {
        // Rows are read one after another from buf, so each read leaves the position at the start
        // of the next row.
        val len = buf.getInt()
        return List<ItemKitListRow>(len) {
            FfiConverterTypeItemKitListRow.read(buf)
        }
    }

    override fun allocationSize(value: List<ItemKitListRow>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeItemKitListRow.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<ItemKitListRow>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeItemKitListRow.write(it, buf)
        }
    }
}
