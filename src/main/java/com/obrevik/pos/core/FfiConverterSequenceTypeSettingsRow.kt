/*
 * Encodes and decodes a list of SettingsRow as a 4-byte element count followed by each element in
 * list order, with FfiConverterTypeSettingsRow handling every element.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeSettingsRow: FfiConverterRustBuffer<List<SettingsRow>> {
    override fun read(buf: ByteBuffer): List<SettingsRow> {
        // The count is read first, and a negative value makes List() throw before any element is
        // read.
        val len = buf.getInt()
        return List<SettingsRow>(len) {
            FfiConverterTypeSettingsRow.read(buf)
        }
    }

    override fun allocationSize(value: List<SettingsRow>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeSettingsRow.allocationSize(it).toULong() }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<SettingsRow>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeSettingsRow.write(it, buf)
        }
    }
}
