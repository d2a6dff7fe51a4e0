/*
 * Carries an AttributesQuery across a ByteBuffer as search, sort, order, limit, offset and status.
 * read, allocationSize and write all follow that one field order, so a value written here reads
 * back field for field.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeAttributesQuery: FfiConverterRustBuffer<AttributesQuery> {
    override fun read(buf: ByteBuffer): AttributesQuery {
        // The first three reads are all strings and go to search, sort and order by position
        // alone, so any reorder in write must be repeated here.
        return AttributesQuery(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: AttributesQuery) = (
            FfiConverterString.allocationSize(value.`search`) +
            FfiConverterString.allocationSize(value.`sort`) +
            FfiConverterString.allocationSize(value.`order`) +
            FfiConverterLong.allocationSize(value.`limit`) +
            FfiConverterLong.allocationSize(value.`offset`) +
            FfiConverterString.allocationSize(value.`status`)
    )

    override fun write(value: AttributesQuery, buf: ByteBuffer) {
        FfiConverterString.write(value.`search`, buf)
        FfiConverterString.write(value.`sort`, buf)
        FfiConverterString.write(value.`order`, buf)
        FfiConverterLong.write(value.`limit`, buf)
        FfiConverterLong.write(value.`offset`, buf)
        FfiConverterString.write(value.`status`, buf)
    }
}
