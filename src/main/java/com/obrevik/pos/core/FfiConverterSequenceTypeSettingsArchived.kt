/*
 * Encodes and decodes lists of SettingsArchived as a count followed by each element, handing every
 * element to FfiConverterTypeSettingsArchived.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeSettingsArchived: FfiConverterRustBuffer<List<SettingsArchived>> {
    override fun read(buf: ByteBuffer): List<SettingsArchived> {
        val len = buf.getInt()
        // List(len) calls the lambda for index 0 upward, matching the order write emits, and a
        // negative count makes it throw.
        return List<SettingsArchived>(len) {
            FfiConverterTypeSettingsArchived.read(buf)
        }
    }

    override fun allocationSize(value: List<SettingsArchived>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeSettingsArchived.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<SettingsArchived>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeSettingsArchived.write(it, buf)
        }
    }
}
