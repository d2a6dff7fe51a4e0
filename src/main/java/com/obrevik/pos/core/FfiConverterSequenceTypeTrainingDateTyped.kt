/*
 * Converts a list of TrainingDateTyped to and from a byte buffer, delegating each element to
 * FfiConverterTypeTrainingDateTyped. allocationSize sums the same bytes that write puts.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * An Int count, then the items in list order.
 */
public object FfiConverterSequenceTypeTrainingDateTyped: FfiConverterRustBuffer<List<TrainingDateTyped>> {
    override fun read(buf: ByteBuffer): List<TrainingDateTyped> {
        val len = buf.getInt()
        // Elements are read in index order, and each read advances the buffer. A negative count
        // makes the list constructor throw.
        return List<TrainingDateTyped>(len) {
            FfiConverterTypeTrainingDateTyped.read(buf)
        }
    }

    override fun allocationSize(value: List<TrainingDateTyped>): ULong {
        val sizeForLength = 4UL
        // For example, three entries of 11 bytes each give 4 + 33 = 37. An empty list gives 4.
        val sizeForItems = value.map { FfiConverterTypeTrainingDateTyped.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<TrainingDateTyped>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.iterator().forEach {
            FfiConverterTypeTrainingDateTyped.write(it, buf)
        }
    }
}
