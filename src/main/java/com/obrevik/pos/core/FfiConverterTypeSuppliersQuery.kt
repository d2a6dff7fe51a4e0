/*
 * Encodes a SuppliersQuery as three strings followed by two Longs. read, allocationSize and write
 * each visit search, sort, order, limit and offset in that sequence.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeSuppliersQuery: FfiConverterRustBuffer<SuppliersQuery> {
    /**
     * The first three strings become search, sort and order, and the two Longs become limit and
     * offset, matching the order write uses below.
     */
    override fun read(buf: ByteBuffer): SuppliersQuery {
        return SuppliersQuery(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterLong.read(buf),
        )
    }

    override fun allocationSize(value: SuppliersQuery) = (
            FfiConverterString.allocationSize(value.`search`) +
            FfiConverterString.allocationSize(value.`sort`) +
            FfiConverterString.allocationSize(value.`order`) +
            FfiConverterLong.allocationSize(value.`limit`) +
            FfiConverterLong.allocationSize(value.`offset`)
    )

    override fun write(value: SuppliersQuery, buf: ByteBuffer) {
        FfiConverterString.write(value.`search`, buf)
        FfiConverterString.write(value.`sort`, buf)
        FfiConverterString.write(value.`order`, buf)
        FfiConverterLong.write(value.`limit`, buf)
        FfiConverterLong.write(value.`offset`, buf)
    }
}
