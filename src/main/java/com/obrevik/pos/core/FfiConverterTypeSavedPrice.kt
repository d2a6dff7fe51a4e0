/*
 * Copies a SavedPrice to and from a ByteBuffer as a fixed sequence of converter calls with no
 * tags, so the field order alone defines the format. The record has two longs, six strings and a
 * trailing boolean. None of its fields is optional, so each one is always present in the buffer.
 * read, write and allocationSize must keep the same order and the same field list.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeSavedPrice: FfiConverterRustBuffer<SavedPrice> {
    override fun read(buf: ByteBuffer): SavedPrice {
        // Arguments are read in source order. costBefore and srpBefore come before cost and srp,
        // so swapping a pair would silently swap the values.
        return SavedPrice(
            itemId = FfiConverterLong.read(buf),
            location = FfiConverterLong.read(buf),
            name = FfiConverterString.read(buf),
            received = FfiConverterString.read(buf),
            costBefore = FfiConverterString.read(buf),
            srpBefore = FfiConverterString.read(buf),
            cost = FfiConverterString.read(buf),
            srp = FfiConverterString.read(buf),
            pricesChanged = FfiConverterBoolean.read(buf),
        )
    }

    /**
     * Sums the per-field sizes in write order. The strings vary in length, so the total depends on
     * their contents.
     */
    override fun allocationSize(value: SavedPrice) = (
            FfiConverterLong.allocationSize(value.itemId) +
            FfiConverterLong.allocationSize(value.location) +
            FfiConverterString.allocationSize(value.name) +
            FfiConverterString.allocationSize(value.received) +
            FfiConverterString.allocationSize(value.costBefore) +
            FfiConverterString.allocationSize(value.srpBefore) +
            FfiConverterString.allocationSize(value.cost) +
            FfiConverterString.allocationSize(value.srp) +
            FfiConverterBoolean.allocationSize(value.pricesChanged)
    )

    /**
     * Mirrors read exactly. A field written here in a different position from read would be
     * decoded into the wrong property.
     */
    override fun write(value: SavedPrice, buf: ByteBuffer) {
            FfiConverterLong.write(value.itemId, buf)
            FfiConverterLong.write(value.location, buf)
            FfiConverterString.write(value.name, buf)
            FfiConverterString.write(value.received, buf)
            FfiConverterString.write(value.costBefore, buf)
            FfiConverterString.write(value.srpBefore, buf)
            FfiConverterString.write(value.cost, buf)
            FfiConverterString.write(value.srp, buf)
            // pricesChanged is the last field written, so it is also the last one read.
            FfiConverterBoolean.write(value.pricesChanged, buf)
    }
}
