/*
 * Reads and writes lists of SettingsFeeText in a ByteBuffer as a 4-byte count followed by each
 * element, encoded by FfiConverterTypeSettingsFeeText.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeSettingsFeeText: FfiConverterRustBuffer<List<SettingsFeeText>> {
    override fun read(buf: ByteBuffer): List<SettingsFeeText> {
        val len = buf.getInt()
        return List<SettingsFeeText>(len) {
            FfiConverterTypeSettingsFeeText.read(buf)
        }
    }

    override fun allocationSize(value: List<SettingsFeeText>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeSettingsFeeText.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    /**
     * The buffer should have at least allocationSize(value) bytes left, since putInt throws
     * BufferOverflowException when space runs out.
     */
    override fun write(value: List<SettingsFeeText>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeSettingsFeeText.write(it, buf)
        }
    }
}
