/*
 * Serializes a HomeStockLine as a long item id, five strings, a boolean and a final string. read,
 * write and allocationSize all keep that one order.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeHomeStockLine : FfiConverterRustBuffer<HomeStockLine> {
    /**
     * Quantity, reorder level and expiration travel as plain strings rather than numbers or dates,
     * so this converter does no parsing of them. The five adjacent strings are told apart only by
     * their position, so the order here must match write exactly.
     */
    override fun read(buf: ByteBuffer): HomeStockLine = HomeStockLine(
        FfiConverterLong.read(buf),
        FfiConverterString.read(buf),
        FfiConverterString.read(buf),
        FfiConverterString.read(buf),
        FfiConverterString.read(buf),
        FfiConverterString.read(buf),
        FfiConverterBoolean.read(buf),
        FfiConverterString.read(buf),
    )

    /**
     * Sums the eight field sizes so the buffer can be sized before write, with the terms in the
     * same order as write.
     */
    override fun allocationSize(value: HomeStockLine) = (
        FfiConverterLong.allocationSize(value.`itemId`) +
        FfiConverterString.allocationSize(value.`name`) +
        FfiConverterString.allocationSize(value.`location`) +
        FfiConverterString.allocationSize(value.`quantity`) +
        FfiConverterString.allocationSize(value.`reorderLevel`) +
        FfiConverterString.allocationSize(value.`expiration`) +
        FfiConverterBoolean.allocationSize(value.`expired`) +
        FfiConverterString.allocationSize(value.`when`)
    )

    override fun write(value: HomeStockLine, buf: ByteBuffer) {
        FfiConverterLong.write(value.`itemId`, buf)
        FfiConverterString.write(value.`name`, buf)
        FfiConverterString.write(value.`location`, buf)
        FfiConverterString.write(value.`quantity`, buf)
        FfiConverterString.write(value.`reorderLevel`, buf)
        FfiConverterString.write(value.`expiration`, buf)
        FfiConverterBoolean.write(value.`expired`, buf)
        FfiConverterString.write(value.`when`, buf)
    }
}
