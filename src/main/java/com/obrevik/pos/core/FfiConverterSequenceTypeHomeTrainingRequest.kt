/*
 * Converts a list of HomeTrainingRequest to and from a ByteBuffer as a 4-byte element count, then
 * every request encoded in list order by FfiConverterTypeHomeTrainingRequest.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeHomeTrainingRequest: FfiConverterRustBuffer<List<HomeTrainingRequest>> {
    override fun read(buf: ByteBuffer): List<HomeTrainingRequest> {
        val len = buf.getInt()
        // A negative count read from the buffer makes this list construction throw before any
        // element is read.
        return List<HomeTrainingRequest>(len) {
            FfiConverterTypeHomeTrainingRequest.read(buf)
        }
    }

    override fun allocationSize(value: List<HomeTrainingRequest>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeHomeTrainingRequest.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<HomeTrainingRequest>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeHomeTrainingRequest.write(it, buf)
        }
    }
}
