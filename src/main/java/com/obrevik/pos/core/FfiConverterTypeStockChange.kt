/*
 * Converts a StockChange to and from a ByteBuffer as an optional Long locationId followed by three
 * Strings: change, reason and note.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

object FfiConverterTypeStockChange : FfiConverterRustBuffer<StockChange> {
    override fun read(buf: ByteBuffer): StockChange {
        // locationId goes through the optional Long converter, so a StockChange whose locationId
        // is null still round-trips.
        return StockChange(
            locationId = FfiConverterOptionalLong.read(buf),
            change = FfiConverterString.read(buf),
            reason = FfiConverterString.read(buf),
            note = FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: StockChange) = (
            FfiConverterOptionalLong.allocationSize(value.locationId) +
            FfiConverterString.allocationSize(value.change) +
            FfiConverterString.allocationSize(value.reason) +
            FfiConverterString.allocationSize(value.note)
    )

    override fun write(value: StockChange, buf: ByteBuffer) {
        FfiConverterOptionalLong.write(value.locationId, buf)
        // change is carried as a String, not a number, in both directions.
        FfiConverterString.write(value.change, buf)
        FfiConverterString.write(value.reason, buf)
        FfiConverterString.write(value.note, buf)
    }
}
