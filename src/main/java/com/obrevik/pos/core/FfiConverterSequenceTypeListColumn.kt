/*
 * Converts a list of ListColumn to and from a byte buffer as an int count followed by each column
 * written by FfiConverterTypeListColumn.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeListColumn: FfiConverterRustBuffer<List<ListColumn>> {
    override fun read(buf: ByteBuffer): List<ListColumn> {
        val len = buf.getInt()
        // The element reader runs once per index, so columns are taken from buf in the same order
        // write put them.
        return List<ListColumn>(len) {
            FfiConverterTypeListColumn.read(buf)
        }
    }

    override fun allocationSize(value: List<ListColumn>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeListColumn.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<ListColumn>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeListColumn.write(it, buf)
        }
    }
}
