/*
 * Converts lists of SettingsMeaning to and from a ByteBuffer: a 4-byte count comes first, then
 * every element through the single-value converter, in list order.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

object FfiConverterSequenceTypeSettingsMeaning: FfiConverterRustBuffer<List<SettingsMeaning>> {
    override fun read(buf: ByteBuffer): List<SettingsMeaning> {
        val len = buf.getInt()
        return List<SettingsMeaning>(len) {
            FfiConverterTypeSettingsMeaning.read(buf)
        }
    }

    override fun allocationSize(value: List<SettingsMeaning>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeSettingsMeaning.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<SettingsMeaning>, buf: ByteBuffer) {
        // The count goes first so read knows how many elements follow, and an empty list writes
        // nothing after it.
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeSettingsMeaning.write(it, buf)
        }
    }
}
