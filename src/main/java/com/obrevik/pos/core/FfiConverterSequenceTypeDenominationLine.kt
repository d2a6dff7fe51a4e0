/*
 * Encodes a list of DenominationLine values as a 4-byte element count followed by each element in
 * order, with FfiConverterTypeDenominationLine handling every element. The read, write and
 * allocationSize methods must agree on that layout.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeDenominationLine: FfiConverterRustBuffer<List<DenominationLine>> {
    override fun read(buf: ByteBuffer): List<DenominationLine> {
        val len = buf.getInt()
        return List<DenominationLine>(len) {
            FfiConverterTypeDenominationLine.read(buf)
        }
    }

    override fun allocationSize(value: List<DenominationLine>): ULong {
        // This covers the count prefix, so an empty list still needs 4 bytes.
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeDenominationLine.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<DenominationLine>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.iterator().forEach {
            FfiConverterTypeDenominationLine.write(it, buf)
        }
    }
}
