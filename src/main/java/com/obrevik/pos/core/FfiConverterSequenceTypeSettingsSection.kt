/*
 * Converts List<SettingsSection> to and from a buffer as an int count followed by the elements,
 * each handled by FfiConverterTypeSettingsSection.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeSettingsSection: FfiConverterRustBuffer<List<SettingsSection>> {
    override fun read(buf: ByteBuffer): List<SettingsSection> {
        val len = buf.getInt()
        return List<SettingsSection>(len) {
            FfiConverterTypeSettingsSection.read(buf)
        }
    }

    override fun allocationSize(value: List<SettingsSection>): ULong {
        val sizeForLength = 4UL
        // Sums the per-element sizes: sections of 12 and 20 bytes give 4 + 12 + 20 = 36 bytes.
        val sizeForItems = value.map { FfiConverterTypeSettingsSection.allocationSize(it).toULong() }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<SettingsSection>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeSettingsSection.write(it, buf)
        }
    }
}
