/*
 * Encodes lists of SettingsMachine as an element count written with putInt, followed by each
 * element in order; read reverses this, and allocationSize predicts the byte length.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

object FfiConverterSequenceTypeSettingsMachine: FfiConverterRustBuffer<List<SettingsMachine>> {
    override fun read(buf: ByteBuffer): List<SettingsMachine> {
        val len = buf.getInt()
        // The leading count decides how many elements are decoded from the bytes that follow.
        return List<SettingsMachine>(len) {
            FfiConverterTypeSettingsMachine.read(buf)
        }
    }

    override fun allocationSize(value: List<SettingsMachine>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeSettingsMachine.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<SettingsMachine>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeSettingsMachine.write(it, buf)
        }
    }
}
