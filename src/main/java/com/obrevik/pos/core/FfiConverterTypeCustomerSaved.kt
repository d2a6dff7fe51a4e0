package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * Encodes CustomerSaved as a 4-byte variant tag followed by that variant's fields. Tag 1 is Saved
 * and tag 2 is Refused.
 */
public object FfiConverterTypeCustomerSaved : FfiConverterRustBuffer<CustomerSaved> {
    override fun read(buf: ByteBuffer): CustomerSaved {
        // These tag numbers must match the ones write puts. Any other tag throws, because the
        // bytes after it could not be read as either variant.
        return when(buf.getInt()) {
            1 -> CustomerSaved.Saved(
                FfiConverterLong.read(buf),
                FfiConverterTypeToast.read(buf),
                )
            2 -> CustomerSaved.Refused(
                FfiConverterTypeCustomerForm.read(buf),
                FfiConverterOptionalTypeToast.read(buf),
                )
            else -> throw RuntimeException("invalid enum value, something is very wrong!!")
        }
    }

    /**
     * Every variant adds 4 bytes for the tag. A Saved value takes 4 plus the size of its Long and
     * its Toast.
     */
    override fun allocationSize(value: CustomerSaved): ULong {
        return when(value) {
            is CustomerSaved.Saved -> {
                // Add the size for the Int that specifies the variant plus the size needed for all fields
                (
                    4UL
                    + FfiConverterLong.allocationSize(value.personId)
                    + FfiConverterTypeToast.allocationSize(value.toast)
                )
            }
            is CustomerSaved.Refused -> {
                // Add the size for the Int that specifies the variant plus the size needed for all fields
                (
                    4UL
                    + FfiConverterTypeCustomerForm.allocationSize(value.form)
                    + FfiConverterOptionalTypeToast.allocationSize(value.toast)
                )
            }
        }
    }

    override fun write(value: CustomerSaved, buf: ByteBuffer) {
        when(value) {
            is CustomerSaved.Saved -> {
                buf.putInt(1)
                FfiConverterLong.write(value.personId, buf)
                FfiConverterTypeToast.write(value.toast, buf)
                Unit
            }
            is CustomerSaved.Refused -> {
                buf.putInt(2)
                FfiConverterTypeCustomerForm.write(value.form, buf)
                // Refused's toast is optional, so it goes through the optional converter. Saved's
                // toast is always present.
                FfiConverterOptionalTypeToast.write(value.toast, buf)
                Unit
            }
        }.let { /* this makes the `when` an expression, which ensures it is exhaustive */ }
    }


}
