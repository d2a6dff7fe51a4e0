/*
 * Encodes a ListFilter as two strings, key then labelKey, and reads them back in that order; both
 * fields are strings, so swapping the order in only one method would exchange the values without
 * any error.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeListFilter: FfiConverterRustBuffer<ListFilter> {
    override fun read(buf: ByteBuffer): ListFilter {
        return ListFilter(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: ListFilter) = (
            FfiConverterString.allocationSize(value.key) +
            FfiConverterString.allocationSize(value.labelKey)
    )

    override fun write(value: ListFilter, buf: ByteBuffer) {
        FfiConverterString.write(value.key, buf)
        FfiConverterString.write(value.labelKey, buf)
    }
}
