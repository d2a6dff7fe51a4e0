/*
 * Passes a CustomersSession across the boundary as a long handle. lower clones the session's
 * handle, lift wraps a handle in a new CustomersSession, and read and write move that handle as
 * one long.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeCustomersSession:
    FfiConverter<CustomersSession, Long> {
    override fun lower(value: CustomersSession): Long {
        return value.uniffiCloneHandle()
    }

    override fun lift(value: Long): CustomersSession {
        return CustomersSession(UniffiWithHandle, value)
    }

    override fun read(buf: ByteBuffer): CustomersSession {
        return lift(buf.getLong())
    }

    override fun allocationSize(value: CustomersSession) = 8UL

    override fun write(value: CustomersSession, buf: ByteBuffer) {
        buf.putLong(lower(value))
    }
}
