/*
 * Converts a StockLocation to and from a ByteBuffer as a locationId Long followed by a name
 * String. The read order in read must match the write order in write.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeStockLocation: FfiConverterRustBuffer<StockLocation> {
    override fun read(buf: ByteBuffer): StockLocation {
        return StockLocation(
            FfiConverterLong.read(buf),
            FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: StockLocation) = (
            FfiConverterLong.allocationSize(value.`locationId`) +
            FfiConverterString.allocationSize(value.`name`)
    )

    override fun write(value: StockLocation, buf: ByteBuffer) {
            FfiConverterLong.write(value.`locationId`, buf)
            FfiConverterString.write(value.`name`, buf)
    }
}
