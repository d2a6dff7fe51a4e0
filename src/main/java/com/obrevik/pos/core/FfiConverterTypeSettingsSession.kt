/*
 * Passes a SettingsSession as one Long handle: lower sends uniffiCloneHandle's result, lift wraps
 * a Long in a new SettingsSession, and the buffer form stores that Long.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeSettingsSession: FfiConverter<SettingsSession, Long> {
    override fun lower(`value`: SettingsSession): Long {
        return `value`.uniffiCloneHandle()
    }

    override fun lift(`value`: Long): SettingsSession {
        return SettingsSession(UniffiWithHandle, `value`)
    }

    override fun read(buf: ByteBuffer): SettingsSession {
        return lift(buf.getLong())
    }

    /**
     * Fixed at 8 because write stores only the handle via putLong, which takes eight bytes.
     */
    override fun allocationSize(`value`: SettingsSession) = 8UL

    override fun write(`value`: SettingsSession, buf: ByteBuffer) {
        buf.putLong(lower(`value`))
    }
}
