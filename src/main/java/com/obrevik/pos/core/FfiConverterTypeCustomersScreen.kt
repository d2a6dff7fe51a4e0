/*
 * Converts a CustomersScreen record to and from a byte buffer by passing its columns, page size
 * and currency symbol, in that order, to the converter for each field's type.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

object FfiConverterTypeCustomersScreen : FfiConverterRustBuffer<CustomersScreen> {
    override fun read(buf: ByteBuffer): CustomersScreen {
        return CustomersScreen(
            FfiConverterSequenceTypeListColumn.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: CustomersScreen) =
        (
            FfiConverterSequenceTypeListColumn.allocationSize(value.columns) +
                FfiConverterLong.allocationSize(value.pageSize) +
                FfiConverterString.allocationSize(value.currencySymbol)
        )

    /**
     * Writes the fields in the same order that read takes them back. Changing either order without
     * the other misaligns every field that comes after the change.
     */
    override fun write(value: CustomersScreen, buf: ByteBuffer) {
        FfiConverterSequenceTypeListColumn.write(value.columns, buf)
        FfiConverterLong.write(value.pageSize, buf)
        FfiConverterString.write(value.currencySymbol, buf)
    }
}
