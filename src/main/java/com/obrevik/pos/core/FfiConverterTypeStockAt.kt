/*
 * Converts a StockAt to and from a ByteBuffer as a Long locationId followed by the String name and
 * the String quantityText.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

object FfiConverterTypeStockAt : FfiConverterRustBuffer<StockAt> {
    override fun read(buf: ByteBuffer): StockAt {
        return StockAt(
            locationId = FfiConverterLong.read(buf),
            name = FfiConverterString.read(buf),
            quantityText = FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: StockAt) = (
            FfiConverterLong.allocationSize(value.locationId) +
            FfiConverterString.allocationSize(value.name) +
            FfiConverterString.allocationSize(value.quantityText)
    )

    /**
     * Order matches read; quantityText travels as text, not as a number.
     */
    override fun write(value: StockAt, buf: ByteBuffer) {
        FfiConverterLong.write(value.locationId, buf)
        FfiConverterString.write(value.name, buf)
        FfiConverterString.write(value.quantityText, buf)
    }
}
