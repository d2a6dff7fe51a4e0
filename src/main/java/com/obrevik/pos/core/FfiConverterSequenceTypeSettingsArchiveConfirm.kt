/*
 * Converts a list of SettingsArchiveConfirm to and from a ByteBuffer as a 4-byte element count
 * followed by each element's encoding, handing every element to
 * FfiConverterTypeSettingsArchiveConfirm.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeSettingsArchiveConfirm: FfiConverterRustBuffer<List<SettingsArchiveConfirm>> {
    override fun read(buf: ByteBuffer): List<SettingsArchiveConfirm> {
        val len = buf.getInt()
        return List<SettingsArchiveConfirm>(len) {
            FfiConverterTypeSettingsArchiveConfirm.read(buf)
        }
    }

    override fun allocationSize(value: List<SettingsArchiveConfirm>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeSettingsArchiveConfirm.allocationSize(it) }.sum()
        // An empty list still needs 4 bytes, and two elements sized 10 and 6 give 4 + 16 = 20.
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<SettingsArchiveConfirm>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeSettingsArchiveConfirm.write(it, buf)
        }
    }
}
