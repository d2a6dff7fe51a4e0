/*
 * Encodes a NoticesScreen as its column list, a Long page size and a read-only flag, in one fixed
 * order shared by read, allocationSize and write.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeNoticesScreen: FfiConverterRustBuffer<NoticesScreen> {
    override fun read(buf: ByteBuffer): NoticesScreen {
        return NoticesScreen(
            FfiConverterSequenceTypeListColumn.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterBoolean.read(buf),
        )
    }

    /**
     * The column list's share of this sum grows with the number of columns.
     */
    override fun allocationSize(value: NoticesScreen) = (
            FfiConverterSequenceTypeListColumn.allocationSize(value.`columns`) +
            FfiConverterLong.allocationSize(value.`pageSize`) +
            FfiConverterBoolean.allocationSize(value.`readOnly`)
    )

    override fun write(value: NoticesScreen, buf: ByteBuffer) {
        FfiConverterSequenceTypeListColumn.write(value.`columns`, buf)
        FfiConverterLong.write(value.`pageSize`, buf)
        FfiConverterBoolean.write(value.`readOnly`, buf)
    }
}
