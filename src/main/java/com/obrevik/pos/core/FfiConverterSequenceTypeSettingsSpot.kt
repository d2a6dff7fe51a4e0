/*
 * Reads and writes List<SettingsSpot> as a count-prefixed sequence whose elements are encoded by
 * FfiConverterTypeSettingsSpot, one after another in list order.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeSettingsSpot: FfiConverterRustBuffer<List<SettingsSpot>> {
    override fun read(buf: ByteBuffer): List<SettingsSpot> {
        // Elements are read one after another from the buffer's current position, so each read
        // must consume exactly its own bytes.
        val len = buf.getInt()
        return List<SettingsSpot>(len) {
            FfiConverterTypeSettingsSpot.read(buf)
        }
    }

    override fun allocationSize(value: List<SettingsSpot>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeSettingsSpot.allocationSize(it).toULong() }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<SettingsSpot>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeSettingsSpot.write(it, buf)
        }
    }
}
