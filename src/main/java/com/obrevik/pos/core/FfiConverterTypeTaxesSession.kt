/*
 * Moves a TaxesSession across the foreign boundary as a Long handle: lower takes it from
 * uniffiCloneHandle, and lift wraps a received Long in a new TaxesSession.
 */
package com.obrevik.pos.core

public object FfiConverterTypeTaxesSession: FfiConverter<TaxesSession, Long> {
    override fun lower(value: TaxesSession): Long {
        return value.uniffiCloneHandle()
    }

    override fun lift(value: Long): TaxesSession {
        return TaxesSession(UniffiWithHandle, value)
    }

    override fun read(buf: java.nio.ByteBuffer): TaxesSession {
        return lift(buf.getLong())
    }

    /**
     * Eight bytes, matching the single putLong in write and the single getLong in read.
     */
    override fun allocationSize(value: TaxesSession) = 8UL

    override fun write(value: TaxesSession, buf: java.nio.ByteBuffer) {
        buf.putLong(lower(value))
    }
}
