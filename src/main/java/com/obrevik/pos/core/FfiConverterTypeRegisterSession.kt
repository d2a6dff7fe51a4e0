package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeRegisterSession: FfiConverter<RegisterSession, Long> {
    override fun lower(value: RegisterSession): Long {
        // Only a Long handle crosses; lift wraps an incoming one in a new RegisterSession, and
        // read and write pass it as 8 bytes.
        return value.uniffiCloneHandle()
    }

    override fun lift(value: Long): RegisterSession {
        return RegisterSession(UniffiWithHandle, value)
    }

    override fun read(buf: ByteBuffer): RegisterSession {
        // The Long type does not need to be checked for alignment.
        return lift(buf.getLong())
    }

    override fun allocationSize(value: RegisterSession) = 8UL

    override fun write(value: RegisterSession, buf: ByteBuffer) {
        // The Long type does not need to be checked for alignment.
        buf.putLong(lower(value))
    }
}
