/*
 * Converts lists of SettingsFact to and from a buffer, where read and write both put a 4-byte
 * count before the elements, each coded by FfiConverterTypeSettingsFact.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeSettingsFact: FfiConverterRustBuffer<List<SettingsFact>> {
    override fun read(buf: ByteBuffer): List<SettingsFact> {
        val len = buf.getInt()
        return List<SettingsFact>(len) {
            FfiConverterTypeSettingsFact.read(buf)
        }
    }

    override fun allocationSize(value: List<SettingsFact>): ULong {
        val sizeForLength = 4UL
        // Element sizes are summed one by one, so items of differing length are all counted.
        val sizeForItems = value.map { FfiConverterTypeSettingsFact.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<SettingsFact>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeSettingsFact.write(it, buf)
        }
    }
}
