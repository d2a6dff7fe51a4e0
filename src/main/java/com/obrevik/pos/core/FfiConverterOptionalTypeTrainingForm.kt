/*
 * Converts a nullable TrainingForm to and from a byte buffer, using a presence tag and delegating
 * the value to FfiConverterTypeTrainingForm. allocationSize counts exactly the bytes that write
 * puts.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * Null is a single 0 byte; otherwise a 1 byte is followed by the value.
 */
public object FfiConverterOptionalTypeTrainingForm: FfiConverterRustBuffer<TrainingForm?> {
    override fun read(buf: ByteBuffer): TrainingForm? {
        // The tag byte is consumed before the check. Any tag other than 0 counts as present.
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeTrainingForm.read(buf)
    }

    override fun allocationSize(value: TrainingForm?): ULong {
        if (value == null) {
            return 1UL
        } else {
            // For example, a 60-byte form needs 61 bytes.
            return 1UL + FfiConverterTypeTrainingForm.allocationSize(value)
        }
    }

    override fun write(value: TrainingForm?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterTypeTrainingForm.write(value, buf)
        }
    }
}
