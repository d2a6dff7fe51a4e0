package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeReferSession: FfiConverter<ReferSession, Long> {
    override fun lower(value: ReferSession): Long {
        return value.uniffiCloneHandle()
    }

    override fun lift(value: Long): ReferSession {
        return ReferSession(UniffiWithHandle, value)
    }

    override fun read(buf: ByteBuffer): ReferSession {
        // The Long type does not need to be checked for alignment.
        return lift(buf.getLong())
    }

    /**
     * A session crosses as one 8-byte handle, matching the single getLong in read and putLong in
     * write.
     */
    override fun allocationSize(value: ReferSession) = 8UL

    override fun write(value: ReferSession, buf: ByteBuffer) {
        // The Long type does not need to be checked for alignment.
        buf.putLong(lower(value))
    }
}
