/*
 * Maps List<SettingsWallet> to a count-prefixed buffer layout, with FfiConverterTypeSettingsWallet
 * encoding and decoding each wallet in order.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeSettingsWallet: FfiConverterRustBuffer<List<SettingsWallet>> {
    override fun read(buf: ByteBuffer): List<SettingsWallet> {
        val len = buf.getInt()
        return List<SettingsWallet>(len) {
            FfiConverterTypeSettingsWallet.read(buf)
        }
    }

    override fun allocationSize(value: List<SettingsWallet>): ULong {
        val sizeForLength = 4UL
        // The total is 4 bytes for the count plus every wallet's own size, so it must agree with
        // what write emits: a single 30-byte wallet gives 34.
        val sizeForItems = value.map { FfiConverterTypeSettingsWallet.allocationSize(it).toULong() }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<SettingsWallet>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeSettingsWallet.write(it, buf)
        }
    }
}
