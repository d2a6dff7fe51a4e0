/*
 * Gives nullable PermissionLabel a byte form: a single tag byte decided here, then, for a present
 * label, the output of FfiConverterTypePermissionLabel.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * Null is a single 0 byte; otherwise a 1 byte is followed by the value.
 */
public object FfiConverterOptionalTypePermissionLabel: FfiConverterRustBuffer<PermissionLabel?> {
    override fun read(buf: ByteBuffer): PermissionLabel? {
        // The get moves past the tag in both branches.
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypePermissionLabel.read(buf)
    }

    override fun allocationSize(value: PermissionLabel?): ULong {
        // Null takes 1 byte, and a label whose inner size is 10 takes 11.
        if (value == null) {
            return 1UL
        } else {
            return 1UL + FfiConverterTypePermissionLabel.allocationSize(value)
        }
    }

    override fun write(value: PermissionLabel?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterTypePermissionLabel.write(value, buf)
        }
    }
}
