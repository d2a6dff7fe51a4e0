/*
 * Moves a list of HomeTile through a ByteBuffer as a 4-byte count followed by each tile encoded by
 * FfiConverterTypeHomeTile.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeHomeTile: FfiConverterRustBuffer<List<HomeTile>> {
    override fun read(buf: ByteBuffer): List<HomeTile> {
        val len = buf.getInt()
        return List<HomeTile>(len) {
            FfiConverterTypeHomeTile.read(buf)
        }
    }

    override fun allocationSize(value: List<HomeTile>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeHomeTile.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<HomeTile>, buf: ByteBuffer) {
        // The count goes first so read knows how many tiles follow before decoding any.
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeHomeTile.write(it, buf)
        }
    }
}
