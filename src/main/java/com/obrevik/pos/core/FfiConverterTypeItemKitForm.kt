/*
 * Serializes ItemKitForm as an optional id, the nested ItemKitFields, the form errors and a
 * currency symbol, in the same order in all three methods. The nested fields are handled entirely
 * by FfiConverterTypeItemKitFields, so its layout is embedded here unchanged.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeItemKitForm: FfiConverterRustBuffer<ItemKitForm> {
    override fun read(buf: ByteBuffer): ItemKitForm {
        // A kit without an itemKitId is still encoded, through the optional Long converter.
        return ItemKitForm(
            FfiConverterOptionalLong.read(buf),
            FfiConverterTypeItemKitFields.read(buf),
            FfiConverterSequenceTypeFormError.read(buf),
            FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: ItemKitForm) = (
            FfiConverterOptionalLong.allocationSize(value.itemKitId) +
            FfiConverterTypeItemKitFields.allocationSize(value.fields) +
            FfiConverterSequenceTypeFormError.allocationSize(value.errors) +
            FfiConverterString.allocationSize(value.currencySymbol)
    )

    override fun write(value: ItemKitForm, buf: ByteBuffer) {
            FfiConverterOptionalLong.write(value.itemKitId, buf)
            FfiConverterTypeItemKitFields.write(value.fields, buf)
            FfiConverterSequenceTypeFormError.write(value.errors, buf)
            FfiConverterString.write(value.currencySymbol, buf)
    }
}
