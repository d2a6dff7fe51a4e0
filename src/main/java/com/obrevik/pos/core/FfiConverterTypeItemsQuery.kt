/*
 * Serializes ItemsQuery as eight fields in a fixed order with no prefix of its own: three Strings,
 * two Longs, an optional Long, a String sequence and a final String. read rebuilds the object by
 * position from that order, and allocationSize sums the same eight field sizes, so all three
 * members must change together.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeItemsQuery: FfiConverterRustBuffer<ItemsQuery> {
    override fun read(buf: ByteBuffer): ItemsQuery {
        return ItemsQuery(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterOptionalLong.read(buf),
            FfiConverterSequenceString.read(buf),
            FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: ItemsQuery) = (
        FfiConverterString.allocationSize(value.search)
        + FfiConverterString.allocationSize(value.sort)
        + FfiConverterString.allocationSize(value.order)
        + FfiConverterLong.allocationSize(value.limit)
        + FfiConverterLong.allocationSize(value.offset)
        + FfiConverterOptionalLong.allocationSize(value.locationId)
        + FfiConverterSequenceString.allocationSize(value.filters)
        + FfiConverterString.allocationSize(value.status)
    )

    override fun write(value: ItemsQuery, buf: ByteBuffer) {
        FfiConverterString.write(value.search, buf)
        FfiConverterString.write(value.sort, buf)
        FfiConverterString.write(value.order, buf)
        FfiConverterLong.write(value.limit, buf)
        FfiConverterLong.write(value.offset, buf)
        // locationId is the only field here that goes through an optional converter; the other
        // seven are written unconditionally.
        FfiConverterOptionalLong.write(value.locationId, buf)
        FfiConverterSequenceString.write(value.filters, buf)
        FfiConverterString.write(value.status, buf)
    }
}
