/*
 * Encodes lists of SettingsFeesService as a 4-byte count and then each element in order, and
 * decodes the same layout, with FfiConverterTypeSettingsFeesService doing the per-element work.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeSettingsFeesService: FfiConverterRustBuffer<List<SettingsFeesService>> {
    override fun read(buf: ByteBuffer): List<SettingsFeesService> {
        val len = buf.getInt()
        return List<SettingsFeesService>(len) {
            FfiConverterTypeSettingsFeesService.read(buf)
        }
    }

    override fun allocationSize(value: List<SettingsFeesService>): ULong {
        val sizeForLength = 4UL
        // For three elements of 8 bytes each this is 24, so allocationSize returns 28.
        val sizeForItems = value.map { FfiConverterTypeSettingsFeesService.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<SettingsFeesService>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeSettingsFeesService.write(it, buf)
        }
    }
}
