/*
 * Serializes lists of SettingsInfoPart as a 4-byte element count plus the elements' encodings in
 * order, sizes them for allocation, and reads the same layout back.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

object FfiConverterSequenceTypeSettingsInfoPart: FfiConverterRustBuffer<List<SettingsInfoPart>> {
    override fun read(buf: ByteBuffer): List<SettingsInfoPart> {
        val len = buf.getInt()
        return List<SettingsInfoPart>(len) {
            FfiConverterTypeSettingsInfoPart.read(buf)
        }
    }

    override fun allocationSize(value: List<SettingsInfoPart>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeSettingsInfoPart.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    /**
     * The buffer needs at least allocationSize(value) bytes left, or a put overflows partway.
     */
    override fun write(value: List<SettingsInfoPart>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeSettingsInfoPart.write(it, buf)
        }
    }
}
