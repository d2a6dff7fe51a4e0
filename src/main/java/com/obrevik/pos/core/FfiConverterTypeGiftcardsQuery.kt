/*
 * Encodes and decodes GiftcardsQuery as five fields in a fixed order: three strings (search, sort,
 * order) followed by the Long limit and offset.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeGiftcardsQuery : FfiConverterRustBuffer<GiftcardsQuery> {
  override fun read(buf: ByteBuffer) =
        GiftcardsQuery(
            search = FfiConverterString.read(buf),
            sort = FfiConverterString.read(buf),
            order = FfiConverterString.read(buf),
            limit = FfiConverterLong.read(buf),
            offset = FfiConverterLong.read(buf),
            )

    /**
     * Summing the per-field sizes gives the exact byte count that write will use.
     */
    override fun allocationSize(value: GiftcardsQuery) =
        (
                FfiConverterString.allocationSize(value.search) +
                FfiConverterString.allocationSize(value.sort) +
                FfiConverterString.allocationSize(value.order) +
                FfiConverterLong.allocationSize(value.limit) +
                FfiConverterLong.allocationSize(value.offset)
                )

    /**
     * The strings are written before the two Longs, matching read; if this order changed, read
     * would take bytes of a string as limit.
     */
    override fun write(value: GiftcardsQuery, buf: ByteBuffer) {
                FfiConverterString.write(value.search, buf)
                FfiConverterString.write(value.sort, buf)
                FfiConverterString.write(value.order, buf)
                FfiConverterLong.write(value.limit, buf)
                FfiConverterLong.write(value.offset, buf)
    }
}
