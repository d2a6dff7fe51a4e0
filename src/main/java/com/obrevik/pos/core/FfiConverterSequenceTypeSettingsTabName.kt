/*
 * Handles List<SettingsTabName> in the same layout as the other sequence converters: an int count,
 * then each element through FfiConverterTypeSettingsTabName.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeSettingsTabName: FfiConverterRustBuffer<List<SettingsTabName>> {
    override fun read(buf: ByteBuffer): List<SettingsTabName> {
        val len = buf.getInt()
        return List<SettingsTabName>(len) {
            FfiConverterTypeSettingsTabName.read(buf)
        }
    }

    override fun allocationSize(value: List<SettingsTabName>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeSettingsTabName.allocationSize(it).toULong() }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<SettingsTabName>, buf: ByteBuffer) {
        // The size goes before the elements so that read knows how many to decode, and the buffer
        // needs room for allocationSize(value) bytes.
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeSettingsTabName.write(it, buf)
        }
    }
}
