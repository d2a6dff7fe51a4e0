/*
 * Reads and writes lists of SettingsItem in a buffer, laid out as a 4-byte count followed by each
 * element encoded by FfiConverterTypeSettingsItem.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

object FfiConverterSequenceTypeSettingsItem: FfiConverterRustBuffer<List<SettingsItem>> {
    override fun read(buf: ByteBuffer): List<SettingsItem> {
        val len = buf.getInt()
        return List<SettingsItem>(len) {
            FfiConverterTypeSettingsItem.read(buf)
        }
    }

    override fun allocationSize(value: List<SettingsItem>): ULong {
        val sizeForLength = 4UL
        // The per-element sizes are summed, so the total matches exactly what write emits after
        // the count.
        val sizeForItems = value.map { FfiConverterTypeSettingsItem.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<SettingsItem>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeSettingsItem.write(it, buf)
        }
    }
}
