/*
 * Converts an ItemForm to and from a ByteBuffer by passing each of its eighteen fields, in one
 * fixed order, to the converter for that field's type. read rebuilds the form by consuming the
 * buffer one field at a time, write emits the same fields in the same order, and allocationSize
 * adds up the size of each field. The three methods share no state, and they stay compatible only
 * because all three list the fields in the same order.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeItemForm: FfiConverterRustBuffer<ItemForm> {
    override fun read(buf: ByteBuffer): ItemForm {
        // The arguments are positional, so their order must match both the ItemForm constructor
        // and write. Each read advances the buffer position, so a single field out of place shifts
        // every field after it.
        return ItemForm(
            FfiConverterOptionalLong.read(buf),
            FfiConverterTypeItemFields.read(buf),
            FfiConverterSequenceTypeFieldError.read(buf),
            FfiConverterSequenceTypeItemTypeChoice.read(buf),
            FfiConverterSequenceTypeChoice.read(buf),
            FfiConverterSequenceString.read(buf),
            FfiConverterSequenceTypeChoice.read(buf),
            FfiConverterString.read(buf),
            FfiConverterSequenceTypeStockAt.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterString.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterString.read(buf),
            FfiConverterOptionalTypeCoverField.read(buf),
            FfiConverterOptionalTypeVatExemptNotice.read(buf),
            FfiConverterOptionalTypeItemAttributes.read(buf),
        )
    }

    /**
     * The total must equal the number of bytes write puts for the same value. A field missing here
     * would leave the buffer too small for what write emits.
     */
    override fun allocationSize(value: ItemForm) = (
            FfiConverterOptionalLong.allocationSize(value.itemId) +
            FfiConverterTypeItemFields.allocationSize(value.fields) +
            FfiConverterSequenceTypeFieldError.allocationSize(value.errors) +
            FfiConverterSequenceTypeItemTypeChoice.allocationSize(value.itemTypes) +
            FfiConverterSequenceTypeChoice.allocationSize(value.suppliers) +
            FfiConverterSequenceString.allocationSize(value.categories) +
            FfiConverterSequenceTypeChoice.allocationSize(value.taxCategories) +
            FfiConverterString.allocationSize(value.taxCategoryName) +
            FfiConverterSequenceTypeStockAt.allocationSize(value.quantities) +
            FfiConverterBoolean.allocationSize(value.destinationTax) +
            FfiConverterBoolean.allocationSize(value.includeHsn) +
            FfiConverterBoolean.allocationSize(value.multiPack) +
            FfiConverterString.allocationSize(value.currencySymbol) +
            FfiConverterBoolean.allocationSize(value.currencyAfter) +
            FfiConverterString.allocationSize(value.picture) +
            FfiConverterOptionalTypeCoverField.allocationSize(value.cover) +
            FfiConverterOptionalTypeVatExemptNotice.allocationSize(value.vatExempt) +
            FfiConverterOptionalTypeItemAttributes.allocationSize(value.attributes)
    )

    /**
     * This order is the order read expects. suppliers and taxCategories share a converter, as do
     * the three Booleans starting at destinationTax and the Strings taxCategoryName,
     * currencySymbol and picture. Swapping two of them still compiles, but read then puts each
     * value into the other field.
     */
    override fun write(value: ItemForm, buf: ByteBuffer) {
            FfiConverterOptionalLong.write(value.itemId, buf)
            FfiConverterTypeItemFields.write(value.fields, buf)
            FfiConverterSequenceTypeFieldError.write(value.errors, buf)
            FfiConverterSequenceTypeItemTypeChoice.write(value.itemTypes, buf)
            FfiConverterSequenceTypeChoice.write(value.suppliers, buf)
            FfiConverterSequenceString.write(value.categories, buf)
            FfiConverterSequenceTypeChoice.write(value.taxCategories, buf)
            FfiConverterString.write(value.taxCategoryName, buf)
            FfiConverterSequenceTypeStockAt.write(value.quantities, buf)
            FfiConverterBoolean.write(value.destinationTax, buf)
            FfiConverterBoolean.write(value.includeHsn, buf)
            FfiConverterBoolean.write(value.multiPack, buf)
            FfiConverterString.write(value.currencySymbol, buf)
            FfiConverterBoolean.write(value.currencyAfter, buf)
            FfiConverterString.write(value.picture, buf)
            FfiConverterOptionalTypeCoverField.write(value.cover, buf)
            FfiConverterOptionalTypeVatExemptNotice.write(value.vatExempt, buf)
            FfiConverterOptionalTypeItemAttributes.write(value.attributes, buf)
    }
}
