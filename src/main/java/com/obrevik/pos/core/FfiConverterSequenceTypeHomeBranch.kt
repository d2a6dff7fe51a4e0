/*
 * Carries List<HomeBranch> across the buffer as an int element count, then each branch in order
 * through FfiConverterTypeHomeBranch.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeHomeBranch: FfiConverterRustBuffer<List<HomeBranch>> {
    override fun read(buf: ByteBuffer): List<HomeBranch> {
        // getInt reads the count in the buffer's current byte order and moves the position forward
        // by four before the first branch is read.
        val len = buf.getInt()
        return List<HomeBranch>(len) {
            FfiConverterTypeHomeBranch.read(buf)
        }
    }

    override fun allocationSize(value: List<HomeBranch>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeHomeBranch.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<HomeBranch>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.iterator().forEach {
            FfiConverterTypeHomeBranch.write(it, buf)
        }
    }
}
