/*
 * Serializes an ItemKitListRow, a Long itemKitId followed by five Strings, reading, sizing and
 * writing them in one fixed order.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeItemKitListRow: FfiConverterRustBuffer<ItemKitListRow> {
    override fun read(buf: ByteBuffer): ItemKitListRow {
        // costText and priceText are Strings, so this converter does no numeric conversion or
        // rounding of cost or price. It copies the text through unchanged.
        return ItemKitListRow(
            FfiConverterLong.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
        )
    }

    /**
     * Must match write field by field. The five Strings share one converter, so the compiler will
     * not catch a reordering here.
     */
    override fun allocationSize(value: ItemKitListRow) = (
            FfiConverterLong.allocationSize(value.itemKitId) +
            FfiConverterString.allocationSize(value.itemKitNumber) +
            FfiConverterString.allocationSize(value.name) +
            FfiConverterString.allocationSize(value.description) +
            FfiConverterString.allocationSize(value.costText) +
            FfiConverterString.allocationSize(value.priceText)
    )

    override fun write(value: ItemKitListRow, buf: ByteBuffer) {
            FfiConverterLong.write(value.itemKitId, buf)
            FfiConverterString.write(value.itemKitNumber, buf)
            FfiConverterString.write(value.name, buf)
            FfiConverterString.write(value.description, buf)
            FfiConverterString.write(value.costText, buf)
            FfiConverterString.write(value.priceText, buf)
    }
}
