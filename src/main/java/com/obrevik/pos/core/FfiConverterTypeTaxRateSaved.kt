/*
 * Serializes the two-variant TaxRateSaved result as a 4-byte Int tag followed by that variant's
 * fields. Tag 1 is Saved, with a Long id and a Toast. Tag 2 is Refused, with a TaxRateForm and an
 * optional Toast. The reader picks the variant only from the tag, so read, write and
 * allocationSize must agree on both the tag numbers and each variant's field order.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

object FfiConverterTypeTaxRateSaved : FfiConverterRustBuffer<TaxRateSaved>{
    override fun read(buf: ByteBuffer): TaxRateSaved {
        // Any tag other than 1 or 2, for example 0 read from a misaligned buffer, throws a
        // RuntimeException instead of guessing a variant.
        return when(buf.getInt()) {
            1 -> TaxRateSaved.Saved(
                FfiConverterLong.read(buf),
                FfiConverterTypeToast.read(buf),
            )
            2 -> TaxRateSaved.Refused(
                FfiConverterTypeTaxRateForm.read(buf),
                FfiConverterOptionalTypeToast.read(buf),
            )
            else -> throw RuntimeException("invalid enum value, something is very wrong!!")
        }
    }

    /**
     * For a Saved value the result is 4 plus the Long's size plus the Toast's size. This when has
     * no else branch, so adding a variant needs a new branch here and in write.
     */
    override fun allocationSize(value: TaxRateSaved) = when(value) {
        is TaxRateSaved.Saved -> {
            // 4 bytes for the variant tag plus the fields
            (
                4UL +
                FfiConverterLong.allocationSize(value.taxRateId) +
                FfiConverterTypeToast.allocationSize(value.toast)
            )
        }
        is TaxRateSaved.Refused -> {
            // 4 bytes for the variant tag plus the fields
            (
                4UL +
                FfiConverterTypeTaxRateForm.allocationSize(value.form) +
                FfiConverterOptionalTypeToast.allocationSize(value.toast)
            )
        }
    }

    override fun write(value: TaxRateSaved, buf: ByteBuffer) {
        when(value) {
            is TaxRateSaved.Saved -> {
                buf.putInt(1)
                Unit
                (FfiConverterLong.write(value.taxRateId, buf))
                (FfiConverterTypeToast.write(value.toast, buf))
                Unit
            }
            is TaxRateSaved.Refused -> {
                buf.putInt(2)
                Unit
                (FfiConverterTypeTaxRateForm.write(value.form, buf))
                (FfiConverterOptionalTypeToast.write(value.toast, buf))
                Unit
            }
        }
    }

}
