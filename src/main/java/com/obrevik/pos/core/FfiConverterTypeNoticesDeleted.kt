/*
 * Converts a NoticesDeleted to and from a byte buffer as a Long count followed by a Toast.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeNoticesDeleted: FfiConverterRustBuffer<NoticesDeleted> {
    override fun read(buf: ByteBuffer): NoticesDeleted {
        return NoticesDeleted(
            FfiConverterLong.read(buf),
            FfiConverterTypeToast.read(buf),
        )
    }

    override fun allocationSize(value: NoticesDeleted) = (
            FfiConverterLong.allocationSize(value.`done`) +
            FfiConverterTypeToast.allocationSize(value.`toast`)
    )

    /**
     * Writes follow the order read consumes them, so swapping these would make read decode Toast
     * bytes as the Long.
     */
    override fun write(value: NoticesDeleted, buf: ByteBuffer) {
        FfiConverterLong.write(value.`done`, buf)
        FfiConverterTypeToast.write(value.`toast`, buf)
    }
}
