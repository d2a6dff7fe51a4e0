/*
 * Converts a list of TrainingDate to and from a byte buffer, delegating each element to
 * FfiConverterTypeTrainingDate. allocationSize sums the same bytes that write puts.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * An Int count, then the items in list order.
 */
public object FfiConverterSequenceTypeTrainingDate: FfiConverterRustBuffer<List<TrainingDate>> {
    override fun read(buf: ByteBuffer): List<TrainingDate> {
        val len = buf.getInt()
        // Elements are read in index order, and each read advances the buffer. A negative count
        // makes the list constructor throw.
        return List<TrainingDate>(len) {
            FfiConverterTypeTrainingDate.read(buf)
        }
    }

    override fun allocationSize(value: List<TrainingDate>): ULong {
        val sizeForLength = 4UL
        // For example, two dates of 6 bytes each give 4 + 12 = 16. An empty list gives 4.
        val sizeForItems = value.map { FfiConverterTypeTrainingDate.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<TrainingDate>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.iterator().forEach {
            FfiConverterTypeTrainingDate.write(it, buf)
        }
    }
}
