/*
 * Converts a SuppliersScreen to and from a byte buffer as a column sequence followed by a Long
 * page size. read, allocationSize and write each handle these two fields in the same order, so the
 * layout stays consistent.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeSuppliersScreen : FfiConverterRustBuffer<SuppliersScreen> {
    override fun read(buf: ByteBuffer): SuppliersScreen =
        SuppliersScreen(
            FfiConverterSequenceTypeListColumn.read(buf),
            FfiConverterLong.read(buf),
        )

    override fun allocationSize(
        value: SuppliersScreen,
    ): ULong =
        (
            FfiConverterSequenceTypeListColumn.allocationSize(value.`columns`)
            + FfiConverterLong.allocationSize(value.`pageSize`)
        )

    override fun write(
        value: SuppliersScreen,
        buf: ByteBuffer,
    ) {
        FfiConverterSequenceTypeListColumn.write(value.`columns`, buf)
        FfiConverterLong.write(value.`pageSize`, buf)
    }
}
