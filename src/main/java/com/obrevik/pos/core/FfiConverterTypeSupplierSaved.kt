package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeSupplierSaved: FfiConverterRustBuffer<SupplierSaved> {
    override fun read(buf: ByteBuffer): SupplierSaved {
        // A leading 4-byte Int picks the variant, 1 for Saved and 2 for Refused, and that
        // variant's fields follow. Any other tag throws, since the rest of the buffer cannot be
        // parsed.
        return when(buf.getInt()) {
            1 -> SupplierSaved.Saved(
                FfiConverterLong.read(buf),
                FfiConverterTypeToast.read(buf),
                )
            // Refused returns the form and its toast may be absent, while Saved always carries a
            // toast.
            2 -> SupplierSaved.Refused(
                FfiConverterTypeSupplierForm.read(buf),
                FfiConverterOptionalTypeToast.read(buf),
                )
            else -> throw RuntimeException("invalid enum value, something is very wrong!!")
        }
    }

    /**
     * The 4UL counts the variant tag that putInt writes ahead of the fields.
     */
    override fun allocationSize(value: SupplierSaved) = when(value) {
        is SupplierSaved.Saved -> (
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            4UL
            + FfiConverterLong.allocationSize(value.`supplierId`)
            + FfiConverterTypeToast.allocationSize(value.`toast`)
        )
        is SupplierSaved.Refused -> (
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            4UL
            + FfiConverterTypeSupplierForm.allocationSize(value.`form`)
            + FfiConverterOptionalTypeToast.allocationSize(value.`toast`)
        )
    }

    override fun write(value: SupplierSaved, buf: ByteBuffer) {
        when(value) {
            is SupplierSaved.Saved -> {
                // These tag numbers must match read and the Rust side. Renumbering breaks decoding
                // in both directions.
                buf.putInt(1)
                FfiConverterLong.write(value.`supplierId`, buf)
                FfiConverterTypeToast.write(value.`toast`, buf)
                Unit
            }
            is SupplierSaved.Refused -> {
                buf.putInt(2)
                FfiConverterTypeSupplierForm.write(value.`form`, buf)
                FfiConverterOptionalTypeToast.write(value.`toast`, buf)
                Unit
            }
        }.let { /* this makes the `when` an expression, which ensures it is exhaustive */ }
    }
}
