/*
 * Encodes a TrainingDate as three strings in the order date, when, time. read fills the
 * constructor by position, so all three methods must keep that order.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeTrainingDate : FfiConverterRustBuffer<TrainingDate> {
    override fun read(buf: ByteBuffer): TrainingDate {
        return TrainingDate(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: TrainingDate) = (
            FfiConverterString.allocationSize(value.date) +
            FfiConverterString.allocationSize(value.`when`) +
            FfiConverterString.allocationSize(value.time)
    )

    override fun write(value: TrainingDate, buf: ByteBuffer) {
            FfiConverterString.write(value.date, buf)
            FfiConverterString.write(value.`when`, buf)
            FfiConverterString.write(value.time, buf)
    }
}
