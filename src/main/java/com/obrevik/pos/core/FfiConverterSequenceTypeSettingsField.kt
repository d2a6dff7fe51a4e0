/*
 * Encodes a list of SettingsField as a 4-byte count followed by each element in list order, and
 * decodes the same layout back.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

object FfiConverterSequenceTypeSettingsField: FfiConverterRustBuffer<List<SettingsField>> {
    override fun read(buf: ByteBuffer): List<SettingsField> {
        val len = buf.getInt()
        return List<SettingsField>(len) {
            FfiConverterTypeSettingsField.read(buf)
        }
    }

    override fun allocationSize(value: List<SettingsField>): ULong {
        val sizeForLength = 4UL
        // Example: elements of 10 and 6 bytes give 4 + 16 = 20 bytes, and an empty list gives 4.
        val sizeForItems = value.map { FfiConverterTypeSettingsField.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<SettingsField>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeSettingsField.write(it, buf)
        }
    }
}
