/*
 * Converts a list of TrainingFieldError to and from a byte buffer, delegating each element to
 * FfiConverterTypeTrainingFieldError. allocationSize sums the same bytes that write puts.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * An Int count, then the items in list order.
 */
public object FfiConverterSequenceTypeTrainingFieldError: FfiConverterRustBuffer<List<TrainingFieldError>> {
    override fun read(buf: ByteBuffer): List<TrainingFieldError> {
        val len = buf.getInt()
        // Elements are read in index order, and each read advances the buffer. A negative count
        // makes the list constructor throw.
        return List<TrainingFieldError>(len) {
            FfiConverterTypeTrainingFieldError.read(buf)
        }
    }

    override fun allocationSize(value: List<TrainingFieldError>): ULong {
        val sizeForLength = 4UL
        // For example, two errors of 20 bytes each give 4 + 40 = 44. An empty list gives 4.
        val sizeForItems = value.map { FfiConverterTypeTrainingFieldError.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<TrainingFieldError>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.iterator().forEach {
            FfiConverterTypeTrainingFieldError.write(it, buf)
        }
    }
}
