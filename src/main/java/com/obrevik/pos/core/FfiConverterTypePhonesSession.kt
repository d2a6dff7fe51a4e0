/*
 * Moves a PhonesSession as a Long handle. lower returns the result of uniffiCloneHandle, lift
 * wraps a received Long in a new PhonesSession through UniffiWithHandle, and read and write move
 * that Long as the 8 bytes that allocationSize reports.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * Passes [PhonesSession] objects across the FFI boundary as 64-bit handles.
 */
public object FfiConverterTypePhonesSession: FfiConverter<PhonesSession, Long> {
    override fun lower(value: PhonesSession): Long {
        return value.uniffiCloneHandle()
    }

    override fun lift(value: Long): PhonesSession {
        return PhonesSession(UniffiWithHandle, value)
    }

    override fun read(buf: ByteBuffer): PhonesSession {
        return lift(buf.getLong())
    }

    override fun allocationSize(value: PhonesSession) = 8UL

    override fun write(value: PhonesSession, buf: ByteBuffer) {
        buf.putLong(lower(value))
    }
}
