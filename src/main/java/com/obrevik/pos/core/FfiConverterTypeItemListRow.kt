/*
 * Serializes an ItemListRow into a byte buffer and back as thirteen fields in a fixed order: a
 * Long id, nine strings, a Boolean, a Long type and a final Boolean. allocationSize totals the
 * per-field sizes before write runs, and read must pull the fields in the order write pushes them.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeItemListRow: FfiConverterRustBuffer<ItemListRow> {
    override fun read(buf: ByteBuffer): ItemListRow {
        // The nine consecutive String reads are told apart only by position. Inserting or moving
        // one shifts every later text field, so, for example, the cost and price texts could trade
        // places without any decoding error.
        return ItemListRow(
            FfiConverterLong.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterBoolean.read(buf),
        )
    }

    override fun allocationSize(value: ItemListRow) = (
            FfiConverterLong.allocationSize(value.`itemId`) +
            FfiConverterString.allocationSize(value.`itemNumber`) +
            FfiConverterString.allocationSize(value.`name`) +
            FfiConverterString.allocationSize(value.`category`) +
            FfiConverterString.allocationSize(value.`costText`) +
            FfiConverterString.allocationSize(value.`priceText`) +
            FfiConverterString.allocationSize(value.`profitText`) +
            FfiConverterString.allocationSize(value.`quantityText`) +
            FfiConverterString.allocationSize(value.`taxText`) +
            FfiConverterString.allocationSize(value.`picture`) +
            FfiConverterBoolean.allocationSize(value.`deleted`) +
            FfiConverterLong.allocationSize(value.`itemType`) +
            FfiConverterBoolean.allocationSize(value.`vatSuggest`)
    )

    /**
     * Write order mirrors read exactly, and the output must fit within the size allocationSize
     * returned. A field added here therefore also has to be added to both of the other methods.
     */
    override fun write(value: ItemListRow, buf: ByteBuffer) {
            FfiConverterLong.write(value.`itemId`, buf)
            FfiConverterString.write(value.`itemNumber`, buf)
            FfiConverterString.write(value.`name`, buf)
            FfiConverterString.write(value.`category`, buf)
            FfiConverterString.write(value.`costText`, buf)
            FfiConverterString.write(value.`priceText`, buf)
            FfiConverterString.write(value.`profitText`, buf)
            FfiConverterString.write(value.`quantityText`, buf)
            FfiConverterString.write(value.`taxText`, buf)
            FfiConverterString.write(value.`picture`, buf)
            FfiConverterBoolean.write(value.`deleted`, buf)
            FfiConverterLong.write(value.`itemType`, buf)
            FfiConverterBoolean.write(value.`vatSuggest`, buf)
    }
}
