/*
 * Serializes lists of SettingsCheck as a leading 4-byte count, then each element through
 * FfiConverterTypeSettingsCheck, and allocationSize gives the bytes that write will fill.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeSettingsCheck: FfiConverterRustBuffer<List<SettingsCheck>> {
    override fun read(buf: ByteBuffer): List<SettingsCheck> {
        val len = buf.getInt()
        return List<SettingsCheck>(len) {
            FfiConverterTypeSettingsCheck.read(buf)
        }
    }

    override fun allocationSize(value: List<SettingsCheck>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeSettingsCheck.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<SettingsCheck>, buf: ByteBuffer) {
        // The count goes first because read needs it before it can decode any element.
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeSettingsCheck.write(it, buf)
        }
    }
}
