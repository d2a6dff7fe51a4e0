/*
 * Encodes a HomeTile as a panel string followed by four unsigned ints (col, row, w and h) and
 * decodes them in the same order.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeHomeTile : FfiConverterRustBuffer<HomeTile> {
    /**
     * All four UInt reads use one converter, so only their position maps them to col, row, w and
     * h. Reordering them here or in write would swap a tile's position and size with no error
     * raised.
     */
    override fun read(buf: ByteBuffer): HomeTile = HomeTile(
        FfiConverterString.read(buf),
        FfiConverterUInt.read(buf),
        FfiConverterUInt.read(buf),
        FfiConverterUInt.read(buf),
        FfiConverterUInt.read(buf),
    )

    override fun allocationSize(value: HomeTile) = (
        FfiConverterString.allocationSize(value.`panel`) +
        FfiConverterUInt.allocationSize(value.`col`) +
        FfiConverterUInt.allocationSize(value.`row`) +
        FfiConverterUInt.allocationSize(value.`w`) +
        FfiConverterUInt.allocationSize(value.`h`)
    )

    override fun write(value: HomeTile, buf: ByteBuffer) {
        FfiConverterString.write(value.`panel`, buf)
        FfiConverterUInt.write(value.`col`, buf)
        FfiConverterUInt.write(value.`row`, buf)
        FfiConverterUInt.write(value.`w`, buf)
        FfiConverterUInt.write(value.`h`, buf)
    }
}
