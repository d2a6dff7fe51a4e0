package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * FfiConverter for the shared `ExpenseCategoriesSession` handle.
 *
 * Lowers by cloning the object's handle, lifts by wrapping the given handle.
 */
public object FfiConverterTypeExpenseCategoriesSession: FfiConverter<ExpenseCategoriesSession, Long> {
    /**
     * Lowering passes a cloned handle rather than the object's own, so the receiver gets a
     * separate reference.
     */
    override fun lower(value: ExpenseCategoriesSession): Long = value.uniffiCloneHandle()

    override fun lift(value: Long): ExpenseCategoriesSession {
        return ExpenseCategoriesSession(UniffiWithHandle, value)
    }

    override fun read(buf: ByteBuffer): ExpenseCategoriesSession = lift(buf.getLong())

    /**
     * A handle travels as a single Long, so it always takes 8 bytes.
     */
    override fun allocationSize(value: ExpenseCategoriesSession) = 8UL

    override fun write(value: ExpenseCategoriesSession, buf: ByteBuffer) {
        buf.putLong(lower(value))
    }
}
