/*
 * Reads, sizes and writes lists of OfflinePerson in a byte buffer: a 4-byte element count, then
 * each element encoded by FfiConverterTypeOfflinePerson in list order.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeOfflinePerson: FfiConverterRustBuffer<List<OfflinePerson>> {
    override fun read(buf: ByteBuffer): List<OfflinePerson> {
        val len = buf.getInt()
        return List<OfflinePerson>(len) {
            FfiConverterTypeOfflinePerson.read(buf)
        }
    }

    override fun allocationSize(value: List<OfflinePerson>): ULong {
        val sizeForLength = 4UL
        // Example: two elements sized 10 and 6 bytes give 4 + 10 + 6 = 20, and an empty list needs
        // 4.
        val sizeForItems = value.sumOf { FfiConverterTypeOfflinePerson.allocationSize(it) }
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<OfflinePerson>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.iterator().forEach {
            FfiConverterTypeOfflinePerson.write(it, buf)
        }
    }
}
