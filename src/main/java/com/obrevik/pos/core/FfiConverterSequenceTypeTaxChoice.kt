/*
 * Converts a list of TaxChoice to and from a buffer laid out as an Int count followed by the
 * elements in list order.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

object FfiConverterSequenceTypeTaxChoice : FfiConverterRustBuffer<List<TaxChoice>> {
    override fun allocationSize(value: List<TaxChoice>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeTaxChoice.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<TaxChoice>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.iterator().forEach {
            FfiConverterTypeTaxChoice.write(it, buf)
        }
    }

    override fun read(buf: ByteBuffer): List<TaxChoice> {
        val len = buf.getInt()
        // Each read call advances the buffer position, so elements come back in the order write
        // emitted them.
        return List<TaxChoice>(len) {
            FfiConverterTypeTaxChoice.read(buf)
        }
    }
}
