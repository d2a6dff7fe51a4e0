/*
 * Converts a PermissionLabel to and from a ByteBuffer as two strings, key then fallback. Both are
 * plain strings, so reversing the order in only one of read or write would decode without error
 * but exchange the two values.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypePermissionLabel : FfiConverterRustBuffer<PermissionLabel> {
    override fun read(buf: ByteBuffer): PermissionLabel {
        return PermissionLabel(
            key = FfiConverterString.read(buf),
            fallback = FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: PermissionLabel) = (
            FfiConverterString.allocationSize(value.`key`) +
            FfiConverterString.allocationSize(value.`fallback`)
    )

    override fun write(value: PermissionLabel, buf: ByteBuffer) {
        FfiConverterString.write(value.`key`, buf)
        FfiConverterString.write(value.`fallback`, buf)
    }
}
