/*
 * Moves lists of HomeDay through a buffer as an int count followed by each day, encoded one after
 * another by FfiConverterTypeHomeDay.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeHomeDay: FfiConverterRustBuffer<List<HomeDay>> {
    override fun read(buf: ByteBuffer): List<HomeDay> {
        val len = buf.getInt()
        // List(len) runs the initializer once per index from 0 upward, so the days come out in the
        // order they were written.
        return List<HomeDay>(len) {
            FfiConverterTypeHomeDay.read(buf)
        }
    }

    override fun allocationSize(value: List<HomeDay>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeHomeDay.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<HomeDay>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.iterator().forEach {
            FfiConverterTypeHomeDay.write(it, buf)
        }
    }
}
