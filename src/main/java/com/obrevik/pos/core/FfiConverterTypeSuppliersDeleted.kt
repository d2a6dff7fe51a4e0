/*
 * Encodes a SuppliersDeleted as a Long `done` followed by a nested Toast. Its size and bytes come
 * from FfiConverterTypeToast, so a change to the Toast layout changes this one too.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeSuppliersDeleted: FfiConverterRustBuffer<SuppliersDeleted> {
    override fun read(buf: ByteBuffer): SuppliersDeleted {
        return SuppliersDeleted(
            FfiConverterLong.read(buf),
            FfiConverterTypeToast.read(buf),
        )
    }

    override fun allocationSize(value: SuppliersDeleted) = (
            FfiConverterLong.allocationSize(value.`done`) +
            FfiConverterTypeToast.allocationSize(value.`toast`)
    )

    override fun write(value: SuppliersDeleted, buf: ByteBuffer) {
        FfiConverterLong.write(value.`done`, buf)
        FfiConverterTypeToast.write(value.`toast`, buf)
    }
}
