/*
 * Serializes lists of SettingsRowPost: write puts the count and then each element through
 * FfiConverterTypeSettingsRowPost, and read consumes them back in the same order, so the two must
 * stay in step.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeSettingsRowPost: FfiConverterRustBuffer<List<SettingsRowPost>> {
    override fun read(buf: ByteBuffer): List<SettingsRowPost> {
        val len = buf.getInt()
        return List<SettingsRowPost>(len) {
            FfiConverterTypeSettingsRowPost.read(buf)
        }
    }

    override fun allocationSize(value: List<SettingsRowPost>): ULong {
        // This is the fixed cost of the count prefix, so an empty list still needs these 4 bytes.
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeSettingsRowPost.allocationSize(it).toULong() }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<SettingsRowPost>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeSettingsRowPost.write(it, buf)
        }
    }
}
