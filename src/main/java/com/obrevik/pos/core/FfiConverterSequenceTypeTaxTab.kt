/*
 * Serializes a list of TaxTab as an Int count followed by each tab, and reads that layout back in
 * the same order.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

object FfiConverterSequenceTypeTaxTab : FfiConverterRustBuffer<List<TaxTab>> {
    override fun allocationSize(value: List<TaxTab>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeTaxTab.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<TaxTab>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.iterator().forEach {
            FfiConverterTypeTaxTab.write(it, buf)
        }
    }

    override fun read(buf: ByteBuffer): List<TaxTab> {
        val len = buf.getInt()
        // List builds its elements by index from 0 upward, so the buffer is consumed in write's
        // order.
        return List<TaxTab>(len) {
            FfiConverterTypeTaxTab.read(buf)
        }
    }
}
