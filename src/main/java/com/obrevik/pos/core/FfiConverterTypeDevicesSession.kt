/*
 * Passes a DevicesSession as one Long handle, not by value: lower and write send the handle from
 * uniffiCloneHandle, while lift and read wrap a received Long in a new DevicesSession.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeDevicesSession: FfiConverter<DevicesSession, Long> {
    override fun lower(value: DevicesSession): Long {
        return value.uniffiCloneHandle()
    }

    override fun lift(value: Long): DevicesSession {
        return DevicesSession(UniffiWithHandle, value)
    }

    override fun read(buf: ByteBuffer): DevicesSession {
        return lift(buf.getLong())
    }

    /**
     * Eight bytes, matching putLong in write and getLong in read.
     */
    override fun allocationSize(value: DevicesSession) = 8UL

    override fun write(value: DevicesSession, buf: ByteBuffer) {
        buf.putLong(lower(value))
    }
}
