/*
 * Converts a SupplierListRow to and from a flat byte layout of one Long followed by seven strings.
 * read, allocationSize and write all walk the fields in the same fixed order. The bytes carry no
 * field names or tags, so that order is the whole contract between the two sides.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeSupplierListRow: FfiConverterRustBuffer<SupplierListRow> {
    override fun read(buf: ByteBuffer): SupplierListRow {
        // Constructor arguments are positional, so these eight reads must match the parameter
        // order and the order write uses. Swapping two string reads would silently swap their
        // values, not fail.
        return SupplierListRow(
            FfiConverterLong.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
        )
    }

    /**
     * The result is the sum of each field's encoded size. The strings vary with their content, so
     * this has to be computed for every value.
     */
    override fun allocationSize(value: SupplierListRow) = (
            FfiConverterLong.allocationSize(value.`supplierId`) +
            FfiConverterString.allocationSize(value.`companyName`) +
            FfiConverterString.allocationSize(value.`agencyName`) +
            FfiConverterString.allocationSize(value.`categoryKey`) +
            FfiConverterString.allocationSize(value.`lastName`) +
            FfiConverterString.allocationSize(value.`firstName`) +
            FfiConverterString.allocationSize(value.`email`) +
            FfiConverterString.allocationSize(value.`phoneNumber`)
    )

    override fun write(value: SupplierListRow, buf: ByteBuffer) {
        FfiConverterLong.write(value.`supplierId`, buf)
        FfiConverterString.write(value.`companyName`, buf)
        FfiConverterString.write(value.`agencyName`, buf)
        FfiConverterString.write(value.`categoryKey`, buf)
        FfiConverterString.write(value.`lastName`, buf)
        FfiConverterString.write(value.`firstName`, buf)
        FfiConverterString.write(value.`email`, buf)
        FfiConverterString.write(value.`phoneNumber`, buf)
    }
}
