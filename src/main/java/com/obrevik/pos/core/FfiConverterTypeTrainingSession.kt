/*
 * Passes a TrainingSession across the boundary as a Long handle instead of field by field. lower
 * and write hand out the handle from uniffiCloneHandle, while lift and read wrap a received handle
 * in a new TrainingSession.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

object FfiConverterTypeTrainingSession : FfiConverter<TrainingSession, Long> {
    override fun lower(value: TrainingSession): Long = value.uniffiCloneHandle()

    override fun lift(value: Long): TrainingSession = TrainingSession(UniffiWithHandle, value)

    /**
     * Reads exactly the eight bytes that write puts in with putLong.
     */
    override fun read(buf: ByteBuffer): TrainingSession = lift(buf.getLong())

    // Objects cross the boundary as a single 64-bit handle.
    override fun allocationSize(value: TrainingSession) = 8UL

    override fun write(value: TrainingSession, buf: ByteBuffer) {
        buf.putLong(lower(value))
    }
}
