/*
 * Serializes a list of NextStep as an int count followed by each step, and reads back the same
 * layout.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeNextStep: FfiConverterRustBuffer<List<NextStep>> {
    override fun read(buf: ByteBuffer): List<NextStep> {
        val len = buf.getInt()
        return List<NextStep>(len) {
            // Each call advances buf past one step, so the steps come back in the order they were
            // written.
            FfiConverterTypeNextStep.read(buf)
        }
    }

    override fun allocationSize(value: List<NextStep>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeNextStep.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<NextStep>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeNextStep.write(it, buf)
        }
    }
}
