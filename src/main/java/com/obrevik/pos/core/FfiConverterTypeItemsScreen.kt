/*
 * Serializes ItemsScreen as ten fields back to back: a stock-location sequence, a Long, filter and
 * column sequences, another Long, three Booleans, a String and a last Boolean. read consumes them
 * in that order and passes them to the constructor by position. allocationSize adds the size of
 * each field in the same sequence that write uses. Nothing marks where one field ends except each
 * converter's own encoding, so the three members must stay in step.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeItemsScreen: FfiConverterRustBuffer<ItemsScreen> {
    override fun read(buf: ByteBuffer): ItemsScreen {
        return ItemsScreen(
            FfiConverterSequenceTypeStockLocation.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterSequenceTypeListFilter.read(buf),
            FfiConverterSequenceTypeListColumn.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterString.read(buf),
            FfiConverterBoolean.read(buf),
        )
    }

    override fun allocationSize(value: ItemsScreen) = (
        FfiConverterSequenceTypeStockLocation.allocationSize(value.locations)
        + FfiConverterLong.allocationSize(value.locationId)
        + FfiConverterSequenceTypeListFilter.allocationSize(value.filters)
        + FfiConverterSequenceTypeListColumn.allocationSize(value.columns)
        + FfiConverterLong.allocationSize(value.pageSize)
        + FfiConverterBoolean.allocationSize(value.destinationTax)
        + FfiConverterBoolean.allocationSize(value.multiPack)
        + FfiConverterBoolean.allocationSize(value.canReceive)
        + FfiConverterString.allocationSize(value.currencySymbol)
        + FfiConverterBoolean.allocationSize(value.vatExempt)
    )

    override fun write(value: ItemsScreen, buf: ByteBuffer) {
        FfiConverterSequenceTypeStockLocation.write(value.locations, buf)
        FfiConverterLong.write(value.locationId, buf)
        FfiConverterSequenceTypeListFilter.write(value.filters, buf)
        FfiConverterSequenceTypeListColumn.write(value.columns, buf)
        FfiConverterLong.write(value.pageSize, buf)
        // These three Booleans sit side by side, so swapping any two in write or read would decode
        // without error but would exchange destinationTax, multiPack and canReceive.
        FfiConverterBoolean.write(value.destinationTax, buf)
        FfiConverterBoolean.write(value.multiPack, buf)
        FfiConverterBoolean.write(value.canReceive, buf)
        FfiConverterString.write(value.currencySymbol, buf)
        FfiConverterBoolean.write(value.vatExempt, buf)
    }
}
