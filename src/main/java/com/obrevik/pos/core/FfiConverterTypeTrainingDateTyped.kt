/*
 * Encodes a TrainingDateTyped as two strings, date then time, with read, allocationSize and write
 * walking them in that same order.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeTrainingDateTyped : FfiConverterRustBuffer<TrainingDateTyped> {
    override fun read(buf: ByteBuffer): TrainingDateTyped {
        return TrainingDateTyped(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: TrainingDateTyped) = (
            FfiConverterString.allocationSize(value.date) +
            FfiConverterString.allocationSize(value.time)
    )

    /**
     * Because both fields are plain strings, writing time before date would make read swap them
     * without any error.
     */
    override fun write(value: TrainingDateTyped, buf: ByteBuffer) {
            FfiConverterString.write(value.date, buf)
            FfiConverterString.write(value.time, buf)
    }
}
