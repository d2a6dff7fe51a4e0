/*
 * Serializes lists of SuspendedSale into a ByteBuffer and back as an Int count followed by each
 * sale, delegating every element to FfiConverterTypeSuspendedSale.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeSuspendedSale: FfiConverterRustBuffer<List<SuspendedSale>> {
    override fun read(buf: ByteBuffer): List<SuspendedSale> {
        val len = buf.getInt()
        return List<SuspendedSale>(len) {
            FfiConverterTypeSuspendedSale.read(buf)
        }
    }

    override fun allocationSize(value: List<SuspendedSale>): ULong {
        val sizeForLength = 4UL
        // Each size comes from the element converter, since elements can differ in length; the
        // total is added to the 4 count bytes.
        val sizeForItems = value.map { FfiConverterTypeSuspendedSale.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<SuspendedSale>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.iterator().forEach {
            FfiConverterTypeSuspendedSale.write(it, buf)
        }
    }
}
