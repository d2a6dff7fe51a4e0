/*
 * Encodes a ListColumn as key, labelKey and then the sortable flag, and decodes it in that same
 * order; allocationSize adds up the three field sizes so the buffer can be sized before write
 * runs.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeListColumn: FfiConverterRustBuffer<ListColumn> {
    override fun read(buf: ByteBuffer): ListColumn {
        return ListColumn(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterBoolean.read(buf),
        )
    }

    override fun allocationSize(value: ListColumn) = (
            FfiConverterString.allocationSize(value.key) +
            FfiConverterString.allocationSize(value.labelKey) +
            FfiConverterBoolean.allocationSize(value.sortable)
    )

    override fun write(value: ListColumn, buf: ByteBuffer) {
        FfiConverterString.write(value.key, buf)
        FfiConverterString.write(value.labelKey, buf)
        // The flag is written last, so it is also read last.
        FfiConverterBoolean.write(value.sortable, buf)
    }
}
