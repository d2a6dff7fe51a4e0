/*
 * Converts a TrainingFieldError to and from a byte buffer as two strings in a row, field then
 * words. allocationSize adds both sizes so the buffer can be reserved before write.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

object FfiConverterTypeTrainingFieldError : FfiConverterRustBuffer<TrainingFieldError> {
    /**
     * The constructor gets its arguments by position, so the first string read must be the field
     * that write put first.
     */
    override fun read(buf: ByteBuffer) =
        TrainingFieldError(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
        )

    override fun allocationSize(value: TrainingFieldError) =
        FfiConverterString.allocationSize(value.field) +
            FfiConverterString.allocationSize(value.words)

    override fun write(value: TrainingFieldError, buf: ByteBuffer) {
        FfiConverterString.write(value.field, buf)
        FfiConverterString.write(value.words, buf)
    }
}
