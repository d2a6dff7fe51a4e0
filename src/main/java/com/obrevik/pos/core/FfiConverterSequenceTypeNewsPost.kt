/*
 * Converts a list of NewsPost to and from a byte buffer as an int count plus each post encoded by
 * FfiConverterTypeNewsPost.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeNewsPost: FfiConverterRustBuffer<List<NewsPost>> {
    override fun read(buf: ByteBuffer): List<NewsPost> {
        val len = buf.getInt()
        return List<NewsPost>(len) {
            FfiConverterTypeNewsPost.read(buf)
        }
    }

    override fun allocationSize(value: List<NewsPost>): ULong {
        // The 4 bytes are the room putInt needs for the count in write.
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeNewsPost.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<NewsPost>, buf: ByteBuffer) {
        // The count is written before any post, because read uses it to know how many posts
        // follow.
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeNewsPost.write(it, buf)
        }
    }
}
