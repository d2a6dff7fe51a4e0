/*
 * Encodes and decodes lists of TrainingRequest by delegating every element to
 * FfiConverterTypeTrainingRequest, so read consumes exactly the bytes write emitted.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * An Int count, then the items in list order.
 */
public object FfiConverterSequenceTypeTrainingRequest: FfiConverterRustBuffer<List<TrainingRequest>> {
    override fun read(buf: ByteBuffer): List<TrainingRequest> {
        val len = buf.getInt()
        return List<TrainingRequest>(len) {
            FfiConverterTypeTrainingRequest.read(buf)
        }
    }

    override fun allocationSize(value: List<TrainingRequest>): ULong {
        val sizeForLength = 4UL
        // Adds each element's own size to the count; three requests of 12, 20 and 8 bytes give 4 +
        // 40 = 44.
        val sizeForItems = value.map { FfiConverterTypeTrainingRequest.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<TrainingRequest>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.iterator().forEach {
            FfiConverterTypeTrainingRequest.write(it, buf)
        }
    }
}
