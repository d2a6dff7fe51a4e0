/*
 * Converts between a DenominationTyped list and a buffer laid out as an Int count followed by each
 * element's own encoding. The element converter does all the per-item work.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeDenominationTyped: FfiConverterRustBuffer<List<DenominationTyped>> {
    override fun read(buf: ByteBuffer): List<DenominationTyped> {
        val len = buf.getInt()
        return List<DenominationTyped>(len) {
            FfiConverterTypeDenominationTyped.read(buf)
        }
    }

    override fun allocationSize(value: List<DenominationTyped>): ULong {
        // For example, two elements needing 8 bytes each give 4 + 16 = 20 bytes.
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeDenominationTyped.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<DenominationTyped>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.iterator().forEach {
            FfiConverterTypeDenominationTyped.write(it, buf)
        }
    }
}
