/*
 * Serialises DiscountCodeChoice lists. Write puts the list size and then each choice; read takes
 * the size and rebuilds that many choices; allocationSize reports 4 bytes plus the element sizes.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeDiscountCodeChoice: FfiConverterRustBuffer<List<DiscountCodeChoice>> {
    override fun read(buf: ByteBuffer): List<DiscountCodeChoice> {
        val len = buf.getInt()
        return List<DiscountCodeChoice>(len) {
            FfiConverterTypeDiscountCodeChoice.read(buf)
        }
    }

    override fun allocationSize(value: List<DiscountCodeChoice>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeDiscountCodeChoice.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<DiscountCodeChoice>, buf: ByteBuffer) {
        // The count must come before the items, because read relies on it to know how many to
        // take.
        buf.putInt(value.size)
        value.iterator().forEach {
            FfiConverterTypeDiscountCodeChoice.write(it, buf)
        }
    }
}
