/*
 * Moves lists of SettingsError through a ByteBuffer as a count plus its elements, with
 * FfiConverterTypeSettingsError handling each element.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeSettingsError: FfiConverterRustBuffer<List<SettingsError>> {
    override fun read(buf: ByteBuffer): List<SettingsError> {
        // getInt reads 4 bytes in the buffer's byte order, and it throws BufferUnderflowException
        // when fewer than 4 bytes remain.
        val len = buf.getInt()
        return List<SettingsError>(len) {
            FfiConverterTypeSettingsError.read(buf)
        }
    }

    override fun allocationSize(value: List<SettingsError>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeSettingsError.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<SettingsError>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeSettingsError.write(it, buf)
        }
    }
}
