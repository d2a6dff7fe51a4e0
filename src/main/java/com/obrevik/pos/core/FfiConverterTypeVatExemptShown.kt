package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * Tag 1 is NotOffered and tag 2 is Shown, each written as a 4-byte Int before the variant's
 * fields.
 */
public object FfiConverterTypeVatExemptShown : FfiConverterRustBuffer<VatExemptShown>{
    override fun read(buf: ByteBuffer): VatExemptShown {
        // Any other tag throws, because the bytes after it can't be interpreted once the variant
        // is unknown.
        return when(buf.getInt()) {
            1 -> VatExemptShown.NotOffered(
                FfiConverterBoolean.read(buf)
                )
            2 -> VatExemptShown.Shown(
                FfiConverterOptionalTypeVatExemptNotice.read(buf),
                )
            else -> throw RuntimeException("invalid enum value, something is very wrong!!")
        }
    }

    override fun allocationSize(value: VatExemptShown) = when(value) {
        is VatExemptShown.NotOffered -> (
            // Size of the Int value (4 bytes) plus the value itself
            4UL +
            FfiConverterBoolean.allocationSize(value.`noItem`)
        )
        is VatExemptShown.Shown -> (
            // Size of the Int value (4 bytes) plus the value itself
            4UL +
            FfiConverterOptionalTypeVatExemptNotice.allocationSize(value.`notice`)
        )
    }

    override fun write(value: VatExemptShown, buf: ByteBuffer) {
        when(value) {
            is VatExemptShown.NotOffered -> {
                buf.putInt(1)
                FfiConverterBoolean.write(value.`noItem`, buf)
                Unit
            }
            is VatExemptShown.Shown -> {
                buf.putInt(2)
                FfiConverterOptionalTypeVatExemptNotice.write(value.`notice`, buf)
                Unit
            }
        }.let { /* this makes the `when` an expression, which ensures it is exhaustive */ }
    }


}
