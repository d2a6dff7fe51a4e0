package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeEmployeesSession: FfiConverter<EmployeesSession, Long> {
    /**
     * Rust is handed a cloned handle, so the Kotlin object passed in stays owned and usable here.
     */
    override fun lower(value: EmployeesSession): Long {
        return value.uniffiCloneHandle()
    }

    /**
     * The new object takes over the handle it receives.
     */
    override fun lift(value: Long): EmployeesSession {
        return EmployeesSession(UniffiWithHandle, value)
    }

    override fun read(buf: ByteBuffer): EmployeesSession {
        // The Long read from the buffer is the handle to the Rust object
        return lift(buf.getLong())
    }

    override fun allocationSize(value: EmployeesSession) = 8UL

    override fun write(value: EmployeesSession, buf: ByteBuffer) {
        // The Long written to the buffer is the handle to the Rust object
        buf.putLong(lower(value))
    }
}
