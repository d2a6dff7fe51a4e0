/*
 * Serializes a list of FreeExportTable as an int count and then each table's bytes; read, write
 * and allocationSize all share that layout.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeFreeExportTable: FfiConverterRustBuffer<List<FreeExportTable>> {
    override fun read(buf: ByteBuffer): List<FreeExportTable> {
        val len = buf.getInt()
        return List<FreeExportTable>(len) {
            FfiConverterTypeFreeExportTable.read(buf)
        }
    }

    override fun allocationSize(value: List<FreeExportTable>): ULong {
        // For example, two tables sized 12 and 20 bytes need 4 + 32 = 36 bytes, and an empty list
        // needs just the 4-byte count.
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeFreeExportTable.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<FreeExportTable>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.iterator().forEach {
            FfiConverterTypeFreeExportTable.write(it, buf)
        }
    }
}
