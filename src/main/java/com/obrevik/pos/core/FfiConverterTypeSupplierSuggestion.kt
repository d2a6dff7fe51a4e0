/*
 * Encodes a SupplierSuggestion as a Long followed by two strings. read consumes the fields in
 * exactly the order write produces them, and allocationSize adds up the same three fields.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeSupplierSuggestion: FfiConverterRustBuffer<SupplierSuggestion> {
    override fun read(buf: ByteBuffer): SupplierSuggestion {
        return SupplierSuggestion(
            FfiConverterLong.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: SupplierSuggestion) = (
            FfiConverterLong.allocationSize(value.`supplierId`) +
            FfiConverterString.allocationSize(value.`label`) +
            FfiConverterString.allocationSize(value.`name`)
    )

    /**
     * Keep this order identical to read, since only position tells supplierId, label and name
     * apart.
     */
    override fun write(value: SupplierSuggestion, buf: ByteBuffer) {
        FfiConverterLong.write(value.`supplierId`, buf)
        FfiConverterString.write(value.`label`, buf)
        FfiConverterString.write(value.`name`, buf)
    }
}
