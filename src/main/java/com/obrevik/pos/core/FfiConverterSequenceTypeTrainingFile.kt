/*
 * Turns a list of TrainingFile into bytes for the Rust buffer and back, passing each element to
 * FfiConverterTypeTrainingFile.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * An Int count, then the items in list order.
 */
public object FfiConverterSequenceTypeTrainingFile: FfiConverterRustBuffer<List<TrainingFile>> {
    override fun read(buf: ByteBuffer): List<TrainingFile> {
        val len = buf.getInt()
        // List(len) runs the reader once per index from 0 upward, so elements come back in the
        // order they were written; a count of 0 yields an empty list.
        return List<TrainingFile>(len) {
            FfiConverterTypeTrainingFile.read(buf)
        }
    }

    override fun allocationSize(value: List<TrainingFile>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeTrainingFile.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<TrainingFile>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.iterator().forEach {
            FfiConverterTypeTrainingFile.write(it, buf)
        }
    }
}
