/*
 * Converts a list of ItemKitLine to and from a ByteBuffer as a 4-byte count plus each kit line, in
 * list order, via FfiConverterTypeItemKitLine.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeItemKitLine: FfiConverterRustBuffer<List<ItemKitLine>> {
    override fun read(buf: ByteBuffer): List<ItemKitLine> {
        val len = buf.getInt()
        return List<ItemKitLine>(len) {
            FfiConverterTypeItemKitLine.read(buf)
        }
    }

    override fun allocationSize(value: List<ItemKitLine>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeItemKitLine.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<ItemKitLine>, buf: ByteBuffer) {
        // Writes value.size as a 4-byte Int, which read takes back as len to know how many kit
        // lines to decode.
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeItemKitLine.write(it, buf)
        }
    }
}
