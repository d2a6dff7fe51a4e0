package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeExpensesSession: FfiConverter<ExpensesSession, Long> {

    /**
     * Passes a cloned handle, so the Rust side receives its own reference while this object keeps
     * its own.
     */
    override fun lower(value: ExpensesSession): Long {
        return value.uniffiCloneHandle()
    }

    override fun lift(value: Long): ExpensesSession {
        return ExpensesSession(UniffiWithHandle, value)
    }

    override fun read(buf: ByteBuffer): ExpensesSession {
        // The Long already fully represents the Rust Object
        return lift(buf.getLong())
    }

    /**
     * One 8-byte handle, the same size that putLong writes.
     */
    override fun allocationSize(value: ExpensesSession) = 8UL

    override fun write(value: ExpensesSession, buf: ByteBuffer) {
        // The Long already fully represents the Rust Object
        buf.putLong(lower(value))
    }
}
