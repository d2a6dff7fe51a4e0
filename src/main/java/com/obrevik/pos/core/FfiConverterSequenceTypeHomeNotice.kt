/*
 * Converts a list of HomeNotice to and from a ByteBuffer: a 4-byte count, then each element
 * encoded by FfiConverterTypeHomeNotice in list order.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeHomeNotice: FfiConverterRustBuffer<List<HomeNotice>> {
    override fun read(buf: ByteBuffer): List<HomeNotice> {
        val len = buf.getInt()
        return List<HomeNotice>(len) {
            FfiConverterTypeHomeNotice.read(buf)
        }
    }

    override fun allocationSize(value: List<HomeNotice>): ULong {
        val sizeForLength = 4UL
        // Sums each element's own size, so an empty list needs only the 4 count bytes.
        val sizeForItems = value.map { FfiConverterTypeHomeNotice.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<HomeNotice>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeHomeNotice.write(it, buf)
        }
    }
}
