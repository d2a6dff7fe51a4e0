/*
 * Encodes an ItemKitsQuery as three strings (search, sort, order) followed by two Longs (limit,
 * offset), and decodes it in that same order.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeItemKitsQuery: FfiConverterRustBuffer<ItemKitsQuery> {
    override fun read(buf: ByteBuffer): ItemKitsQuery {
        // The three String reads come first and are told apart only by position. Reordering them
        // here or in write would swap search, sort and order without raising any error.
        return ItemKitsQuery(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterLong.read(buf),
        )
    }

    override fun allocationSize(value: ItemKitsQuery) = (
            FfiConverterString.allocationSize(value.`search`) +
            FfiConverterString.allocationSize(value.`sort`) +
            FfiConverterString.allocationSize(value.`order`) +
            FfiConverterLong.allocationSize(value.`limit`) +
            FfiConverterLong.allocationSize(value.`offset`)
    )

    override fun write(value: ItemKitsQuery, buf: ByteBuffer) {
            FfiConverterString.write(value.`search`, buf)
            FfiConverterString.write(value.`sort`, buf)
            FfiConverterString.write(value.`order`, buf)
            FfiConverterLong.write(value.`limit`, buf)
            FfiConverterLong.write(value.`offset`, buf)
    }
}
