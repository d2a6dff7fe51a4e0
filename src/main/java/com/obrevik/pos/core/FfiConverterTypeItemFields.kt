/*
 * Reads and writes the flat ItemFields record of twenty-three values in a ByteBuffer. Most values
 * are optional strings, so a field can be absent instead of empty. The rest are two booleans,
 * optional and required string lists, and an optional list of attribute links. Nothing in the
 * bytes names a field, so the one shared order in read, allocationSize and write is all that ties
 * each value to its property.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeItemFields: FfiConverterRustBuffer<ItemFields> {
    override fun read(buf: ByteBuffer): ItemFields {
        // The first sixteen values are optional strings, read by position into itemNumber through
        // lowSellItemId. They all use the same converter, so one missing or extra read here would
        // shift every later value into the wrong parameter.
        return ItemFields(
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterOptionalSequenceString.read(buf),
            FfiConverterOptionalSequenceString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterSequenceString.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterOptionalSequenceTypeAttributeLink.read(buf),
        )
    }

    /**
     * Each optional converter counts its own absent or present form, and each list converter
     * counts its elements, so the total depends on which fields are set and how long they are.
     */
    override fun allocationSize(value: ItemFields) = (
            FfiConverterOptionalString.allocationSize(value.`itemNumber`) +
            FfiConverterOptionalString.allocationSize(value.`name`) +
            FfiConverterOptionalString.allocationSize(value.`category`) +
            FfiConverterOptionalString.allocationSize(value.`supplierId`) +
            FfiConverterOptionalString.allocationSize(value.`costPrice`) +
            FfiConverterOptionalString.allocationSize(value.`unitPrice`) +
            FfiConverterOptionalString.allocationSize(value.`receivingQuantity`) +
            FfiConverterOptionalString.allocationSize(value.`reorderLevel`) +
            FfiConverterOptionalString.allocationSize(value.`description`) +
            FfiConverterOptionalString.allocationSize(value.`stockType`) +
            FfiConverterOptionalString.allocationSize(value.`itemType`) +
            FfiConverterOptionalString.allocationSize(value.`taxCategoryId`) +
            FfiConverterOptionalString.allocationSize(value.`hsnCode`) +
            FfiConverterOptionalString.allocationSize(value.`qtyPerPack`) +
            FfiConverterOptionalString.allocationSize(value.`packName`) +
            FfiConverterOptionalString.allocationSize(value.`lowSellItemId`) +
            FfiConverterBoolean.allocationSize(value.`isSerialized`) +
            FfiConverterOptionalSequenceString.allocationSize(value.`taxNames`) +
            FfiConverterOptionalSequenceString.allocationSize(value.`taxPercents`) +
            FfiConverterOptionalString.allocationSize(value.`coverMode`) +
            FfiConverterSequenceString.allocationSize(value.`coverTicked`) +
            FfiConverterBoolean.allocationSize(value.`removePicture`) +
            FfiConverterOptionalSequenceTypeAttributeLink.allocationSize(value.`attributeLinks`)
    )

    override fun write(value: ItemFields, buf: ByteBuffer) {
            FfiConverterOptionalString.write(value.`itemNumber`, buf)
            FfiConverterOptionalString.write(value.`name`, buf)
            FfiConverterOptionalString.write(value.`category`, buf)
            FfiConverterOptionalString.write(value.`supplierId`, buf)
            FfiConverterOptionalString.write(value.`costPrice`, buf)
            FfiConverterOptionalString.write(value.`unitPrice`, buf)
            FfiConverterOptionalString.write(value.`receivingQuantity`, buf)
            FfiConverterOptionalString.write(value.`reorderLevel`, buf)
            FfiConverterOptionalString.write(value.`description`, buf)
            FfiConverterOptionalString.write(value.`stockType`, buf)
            FfiConverterOptionalString.write(value.`itemType`, buf)
            FfiConverterOptionalString.write(value.`taxCategoryId`, buf)
            FfiConverterOptionalString.write(value.`hsnCode`, buf)
            FfiConverterOptionalString.write(value.`qtyPerPack`, buf)
            FfiConverterOptionalString.write(value.`packName`, buf)
            FfiConverterOptionalString.write(value.`lowSellItemId`, buf)
            // isSerialized is a plain Boolean with no absent form, so it is always written, unlike
            // the optional strings before it.
            FfiConverterBoolean.write(value.`isSerialized`, buf)
            // taxNames and taxPercents are separate optional lists. Nothing here checks that they
            // have the same length or that both are present together.
            FfiConverterOptionalSequenceString.write(value.`taxNames`, buf)
            FfiConverterOptionalSequenceString.write(value.`taxPercents`, buf)
            FfiConverterOptionalString.write(value.`coverMode`, buf)
            // coverTicked is a required list, so callers must supply a list, possibly empty, even
            // when coverMode is absent.
            FfiConverterSequenceString.write(value.`coverTicked`, buf)
            FfiConverterBoolean.write(value.`removePicture`, buf)
            // attributeLinks comes last and can be absent as a whole.
            FfiConverterOptionalSequenceTypeAttributeLink.write(value.`attributeLinks`, buf)
    }
}
