/*
 * Carries a NoticesQuery across a byte buffer as three Strings then two Longs, with read,
 * allocationSize and write all walking search, sort, order, limit and offset in the same order.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeNoticesQuery: FfiConverterRustBuffer<NoticesQuery> {
    override fun read(buf: ByteBuffer): NoticesQuery {
        return NoticesQuery(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterLong.read(buf),
        )
    }

    override fun allocationSize(value: NoticesQuery) = (
            FfiConverterString.allocationSize(value.`search`) +
            FfiConverterString.allocationSize(value.`sort`) +
            FfiConverterString.allocationSize(value.`order`) +
            FfiConverterLong.allocationSize(value.`limit`) +
            FfiConverterLong.allocationSize(value.`offset`)
    )

    /**
     * The three Strings and the two Longs are adjacent, so writing them in another order would not
     * fail but would silently swap values such as limit and offset.
     */
    override fun write(value: NoticesQuery, buf: ByteBuffer) {
        FfiConverterString.write(value.`search`, buf)
        FfiConverterString.write(value.`sort`, buf)
        FfiConverterString.write(value.`order`, buf)
        FfiConverterLong.write(value.`limit`, buf)
        FfiConverterLong.write(value.`offset`, buf)
    }
}
