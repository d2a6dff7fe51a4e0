/*
 * Encodes the two TrainingAsked variants as a 4-byte integer tag followed by that variant's
 * payload. Tag 1 is Sent, carrying a TrainingRequest, and tag 2 is Invalid, carrying a sequence of
 * TrainingFieldError.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeTrainingAsked : FfiConverterRustBuffer<TrainingAsked>{
    override fun read(buf: ByteBuffer): TrainingAsked {
        
        // Any tag other than 1 or 2 throws a RuntimeException instead of guessing a variant,
        // because how the payload is laid out depends on the tag.
        return when(buf.getInt()) {
            1 -> TrainingAsked.Sent(
                FfiConverterTypeTrainingRequest.read(buf),
                )
            2 -> TrainingAsked.Invalid(
                FfiConverterSequenceTypeTrainingFieldError.read(buf),
                )
            else -> throw RuntimeException("invalid enum value, something is very wrong!!")
        }
    }

    /**
     * The 4UL counts the tag int. For example, the size of Invalid is 4 plus the encoded size of
     * its error sequence.
     */
    override fun allocationSize(value: TrainingAsked) = when(value) {
        is TrainingAsked.Sent -> (
            4UL
            + FfiConverterTypeTrainingRequest.allocationSize(value.request)
        )
        is TrainingAsked.Invalid -> (
            4UL
            + FfiConverterSequenceTypeTrainingFieldError.allocationSize(value.errors)
        )
    }

    override fun write(value: TrainingAsked, buf: ByteBuffer) {
        when(value) {
            is TrainingAsked.Sent -> {
                buf.putInt(1)
                FfiConverterTypeTrainingRequest.write(value.request, buf)
                Unit
            }
            is TrainingAsked.Invalid -> {
                buf.putInt(2)
                FfiConverterSequenceTypeTrainingFieldError.write(value.errors, buf)
                Unit
            }
        }
    }
}
