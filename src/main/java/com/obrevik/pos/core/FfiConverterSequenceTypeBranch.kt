/*
 * Encodes List<Branch> as an Int length followed by each Branch via FfiConverterTypeBranch, and
 * decodes the same layout back.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeBranch: FfiConverterRustBuffer<List<Branch>> {
    override fun read(buf: ByteBuffer): List<Branch> {
        val len = buf.getInt()
        // List calls this block in index order, so each call reads the next Branch from the buffer
        // in the order write put them.
        return List(len) {
            FfiConverterTypeBranch.read(buf)
        }
    }

    override fun allocationSize(value: List<Branch>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeBranch.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<Branch>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.iterator().forEach {
            FfiConverterTypeBranch.write(it, buf)
        }
    }
}
