/*
 * Encodes a HomePoint as its x double followed by its y double and decodes them in that order.
 * allocationSize adds both sizes, and swapping the order in any one method would exchange the
 * coordinates.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeHomePoint : FfiConverterRustBuffer<HomePoint> {
    override fun read(buf: ByteBuffer): HomePoint = HomePoint(
        FfiConverterDouble.read(buf),
        FfiConverterDouble.read(buf),
    )

    override fun allocationSize(value: HomePoint) = (
        FfiConverterDouble.allocationSize(value.`x`) +
        FfiConverterDouble.allocationSize(value.`y`)
    )

    override fun write(value: HomePoint, buf: ByteBuffer) {
        FfiConverterDouble.write(value.`x`, buf)
        FfiConverterDouble.write(value.`y`, buf)
    }
}
