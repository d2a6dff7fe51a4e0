/*
 * Passes a CashupsSession across as one Long: lower returns the value of uniffiCloneHandle, lift
 * wraps a Long back into a session, and read and write store it in the eight bytes that
 * allocationSize reports.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * @suppress
 */
public object FfiConverterTypeCashupsSession: FfiConverter<CashupsSession, Long> {
    override fun lower(value: CashupsSession): Long {
        return value.uniffiCloneHandle()
    }

    override fun lift(value: Long): CashupsSession {
        return CashupsSession(UniffiWithHandle, value)
    }

    override fun read(buf: ByteBuffer): CashupsSession {
        return lift(buf.getLong())
    }

    override fun allocationSize(value: CashupsSession) = 8uL

    override fun write(value: CashupsSession, buf: ByteBuffer) {
        buf.putLong(lower(value))
    }
}
