/*
 * Reads and writes a list of LimitNotice as an Int count followed by each notice, with each
 * element handled by FfiConverterTypeLimitNotice.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeLimitNotice: FfiConverterRustBuffer<List<LimitNotice>> {
    override fun read(buf: ByteBuffer): List<LimitNotice> {
        val len = buf.getInt()
        return List<LimitNotice>(len) {
            FfiConverterTypeLimitNotice.read(buf)
        }
    }

    override fun allocationSize(value: List<LimitNotice>): ULong {
        val sizeForLength = 4UL
        // Two notices of 8 and 12 bytes give 4 + 8 + 12 = 24 bytes.
        val sizeForItems = value.map { FfiConverterTypeLimitNotice.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<LimitNotice>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeLimitNotice.write(it, buf)
        }
    }
}
