/*
 * Converts a nullable TrainingRequest to and from a byte buffer, using a presence tag and
 * delegating the value to FfiConverterTypeTrainingRequest. allocationSize counts exactly the bytes
 * that write puts.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * Null is a single 0 byte; otherwise a 1 byte is followed by the value.
 */
public object FfiConverterOptionalTypeTrainingRequest: FfiConverterRustBuffer<TrainingRequest?> {
    override fun read(buf: ByteBuffer): TrainingRequest? {
        // The tag byte is consumed before the check. Any nonzero tag counts as present.
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeTrainingRequest.read(buf)
    }

    override fun allocationSize(value: TrainingRequest?): ULong {
        if (value == null) {
            return 1UL
        } else {
            // For example, a 48-byte request needs 49 bytes.
            return 1UL + FfiConverterTypeTrainingRequest.allocationSize(value)
        }
    }

    override fun write(value: TrainingRequest?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterTypeTrainingRequest.write(value, buf)
        }
    }
}
