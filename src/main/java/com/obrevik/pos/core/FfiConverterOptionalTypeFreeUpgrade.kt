/*
 * Adds optional support to FfiConverterTypeFreeUpgrade: a nullable FreeUpgrade is stored as a tag
 * byte, followed by the upgrade's bytes when it is present.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * Null is a single 0 byte; otherwise a 1 byte is followed by the value.
 */
public object FfiConverterOptionalTypeFreeUpgrade: FfiConverterRustBuffer<FreeUpgrade?> {
    override fun read(buf: ByteBuffer): FreeUpgrade? {
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeFreeUpgrade.read(buf)
    }

    override fun allocationSize(value: FreeUpgrade?): ULong {
        if (value == null) {
            return 1UL
        } else {
            // If the inner converter sizes an upgrade at 6 bytes, this returns 7.
            return 1UL + FfiConverterTypeFreeUpgrade.allocationSize(value)
        }
    }

    override fun write(value: FreeUpgrade?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterTypeFreeUpgrade.write(value, buf)
        }
    }
}
