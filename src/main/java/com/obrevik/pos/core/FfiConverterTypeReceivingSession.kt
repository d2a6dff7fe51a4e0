package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * The session crosses as a Long handle, not a serialized copy. lower passes the result of
 * uniffiCloneHandle, and lift wraps any handle in a new ReceivingSession.
 */
public object FfiConverterTypeReceivingSession: FfiConverter<ReceivingSession, Long> {
    override fun lower(value: ReceivingSession): Long {
        return value.uniffiCloneHandle()
    }

    override fun lift(value: Long): ReceivingSession {
        return ReceivingSession(UniffiWithHandle, value)
    }

    override fun read(buf: ByteBuffer): ReceivingSession {
        // The Long value is the handle of the Rust-side object.
        return lift(buf.getLong())
    }

    /**
     * This is the width of the single Long that write puts with putLong.
     */
    override fun allocationSize(value: ReceivingSession) = 8UL

    override fun write(value: ReceivingSession, buf: ByteBuffer) {
        // The Long value is the handle of the Rust-side object.
        buf.putLong(lower(value))
    }
}
