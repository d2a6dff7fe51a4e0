/*
 * Reads and writes DeviceRow lists as a count prefix followed by the rows back to back. Every
 * element call shares and advances the same buffer position.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeDeviceRow: FfiConverterRustBuffer<List<DeviceRow>> {
    override fun read(buf: ByteBuffer): List<DeviceRow> {
        val len = buf.getInt()
        // Rows are read one after another, and each call leaves buf just past the previous row.
        return List<DeviceRow>(len) {
            FfiConverterTypeDeviceRow.read(buf)
        }
    }

    override fun allocationSize(value: List<DeviceRow>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeDeviceRow.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<DeviceRow>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.iterator().forEach {
            FfiConverterTypeDeviceRow.write(it, buf)
        }
    }
}
