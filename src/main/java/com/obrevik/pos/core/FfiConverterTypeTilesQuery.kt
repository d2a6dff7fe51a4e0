/*
 * Encodes a TilesQuery as its tab and search strings followed by a UInt page. read, allocationSize
 * and write use the same order, and read builds the query positionally from it.
 */
package com.obrevik.pos.core

public object FfiConverterTypeTilesQuery: FfiConverterRustBuffer<TilesQuery> {
    override fun read(buf: java.nio.ByteBuffer): TilesQuery {
        return TilesQuery(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterUInt.read(buf),
        )
    }

    override fun allocationSize(value: TilesQuery) = (
            FfiConverterString.allocationSize(value.tab) +
            FfiConverterString.allocationSize(value.search) +
            FfiConverterUInt.allocationSize(value.page)
    )

    override fun write(value: TilesQuery, buf: java.nio.ByteBuffer) {
        FfiConverterString.write(value.tab, buf)
        FfiConverterString.write(value.search, buf)
        FfiConverterUInt.write(value.page, buf)
    }
}
