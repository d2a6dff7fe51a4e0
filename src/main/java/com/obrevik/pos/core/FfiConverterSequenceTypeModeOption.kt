/*
 * Reads and writes a list of ModeOption as an int count followed by each option, in list order.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeModeOption: FfiConverterRustBuffer<List<ModeOption>> {
    override fun read(buf: ByteBuffer): List<ModeOption> {
        val len = buf.getInt()
        return List<ModeOption>(len) {
            FfiConverterTypeModeOption.read(buf)
        }
    }

    override fun allocationSize(value: List<ModeOption>): ULong {
        val sizeForLength = 4UL
        // For example, three options of 8 bytes each give 24, plus the 4-byte count makes 28.
        val sizeForItems = value.map { FfiConverterTypeModeOption.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    /**
     * The order of write must mirror read: count first, then the elements in index order.
     */
    override fun write(value: List<ModeOption>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeModeOption.write(it, buf)
        }
    }
}
