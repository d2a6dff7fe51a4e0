/*
 * Moves lists of SettingsInfoLine across a ByteBuffer: write puts the element count and then each
 * element, and read takes the count and decodes that many elements.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

object FfiConverterSequenceTypeSettingsInfoLine: FfiConverterRustBuffer<List<SettingsInfoLine>> {
    override fun read(buf: ByteBuffer): List<SettingsInfoLine> {
        val len = buf.getInt()
        // Each element read advances the buffer, and a negative count makes List throw.
        return List<SettingsInfoLine>(len) {
            FfiConverterTypeSettingsInfoLine.read(buf)
        }
    }

    override fun allocationSize(value: List<SettingsInfoLine>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeSettingsInfoLine.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<SettingsInfoLine>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeSettingsInfoLine.write(it, buf)
        }
    }
}
