/*
 * Encodes a list of SettingsWalletFeeLine as an int count followed by each fee line via
 * FfiConverterTypeSettingsWalletFeeLine, and read reverses this by taking the count and then that
 * many elements.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeSettingsWalletFeeLine: FfiConverterRustBuffer<List<SettingsWalletFeeLine>> {
    override fun read(buf: ByteBuffer): List<SettingsWalletFeeLine> {
        val len = buf.getInt()
        return List<SettingsWalletFeeLine>(len) {
            FfiConverterTypeSettingsWalletFeeLine.read(buf)
        }
    }

    override fun allocationSize(value: List<SettingsWalletFeeLine>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeSettingsWalletFeeLine.allocationSize(it).toULong() }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<SettingsWalletFeeLine>, buf: ByteBuffer) {
        // For an empty list only the count 0 is written, and read then returns an empty list.
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeSettingsWalletFeeLine.write(it, buf)
        }
    }
}
