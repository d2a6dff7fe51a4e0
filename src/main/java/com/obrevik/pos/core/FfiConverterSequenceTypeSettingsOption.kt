/*
 * Handles lists of SettingsOption in a buffer: write emits the size and then each element, read
 * rebuilds a list of that size, and allocationSize adds 4 to the elements' sizes.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

object FfiConverterSequenceTypeSettingsOption: FfiConverterRustBuffer<List<SettingsOption>> {
    override fun read(buf: ByteBuffer): List<SettingsOption> {
        val len = buf.getInt()
        return List<SettingsOption>(len) {
            FfiConverterTypeSettingsOption.read(buf)
        }
    }

    override fun allocationSize(value: List<SettingsOption>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeSettingsOption.allocationSize(it) }.sum()
        // Example: three 8-byte elements give 4 + 24 = 28.
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<SettingsOption>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeSettingsOption.write(it, buf)
        }
    }
}
