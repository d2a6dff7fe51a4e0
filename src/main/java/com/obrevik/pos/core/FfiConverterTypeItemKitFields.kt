/*
 * Serializes ItemKitFields as eight String fields followed by a sequence of ItemKitLine values.
 * Reading, sizing and writing all use the same order.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeItemKitFields: FfiConverterRustBuffer<ItemKitFields> {
    override fun read(buf: ByteBuffer): ItemKitFields {
        // All eight Strings use one converter, so only their position tells them apart. If this
        // order differs from write, values such as kitDiscountType and kitDiscount are silently
        // swapped.
        return ItemKitFields(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterSequenceTypeItemKitLine.read(buf),
        )
    }

    /**
     * Sums the same nine fields that write emits. items adds the size of the whole line sequence,
     * so longer kits give larger totals.
     */
    override fun allocationSize(value: ItemKitFields) = (
            FfiConverterString.allocationSize(value.itemKitNumber) +
            FfiConverterString.allocationSize(value.name) +
            FfiConverterString.allocationSize(value.kitItemId) +
            FfiConverterString.allocationSize(value.kitDiscountType) +
            FfiConverterString.allocationSize(value.kitDiscount) +
            FfiConverterString.allocationSize(value.priceOption) +
            FfiConverterString.allocationSize(value.printOption) +
            FfiConverterString.allocationSize(value.description) +
            FfiConverterSequenceTypeItemKitLine.allocationSize(value.items)
    )

    /**
     * itemKitNumber comes first and items last. read depends on exactly this order, and the
     * compiler cannot catch a reordering of the String fields.
     */
    override fun write(value: ItemKitFields, buf: ByteBuffer) {
            FfiConverterString.write(value.itemKitNumber, buf)
            FfiConverterString.write(value.name, buf)
            FfiConverterString.write(value.kitItemId, buf)
            FfiConverterString.write(value.kitDiscountType, buf)
            FfiConverterString.write(value.kitDiscount, buf)
            FfiConverterString.write(value.priceOption, buf)
            FfiConverterString.write(value.printOption, buf)
            FfiConverterString.write(value.description, buf)
            FfiConverterSequenceTypeItemKitLine.write(value.items, buf)
    }
}
