/*
 * Converts a list of SavedPrice to and from a buffer as an Int count followed by each price in
 * list order, using FfiConverterTypeSavedPrice for every element.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * @suppress
 */
public object FfiConverterSequenceTypeSavedPrice: FfiConverterRustBuffer<List<SavedPrice>> {
    override fun read(buf: ByteBuffer): List<SavedPrice> {
        val len = buf.getInt()
        return List<SavedPrice>(len) {
            FfiConverterTypeSavedPrice.read(buf)
        }
    }

    override fun allocationSize(value: List<SavedPrice>): ULong {
        val sizeForLength = 4uL
        val sizeForItems = value.map { FfiConverterTypeSavedPrice.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<SavedPrice>, buf: ByteBuffer) {
        // An empty list writes only a zero count, which read turns back into an empty list.
        buf.putInt(value.size)
        value.forEach { FfiConverterTypeSavedPrice.write(it, buf) }
    }
}
