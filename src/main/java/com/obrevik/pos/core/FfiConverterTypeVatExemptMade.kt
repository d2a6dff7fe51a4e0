/*
 * Encodes each VatExemptMade variant as a 4-byte Int tag from 1 to 5, followed by that variant's
 * fields. read switches on the tag to rebuild the variant. allocationSize adds 4 bytes for the tag
 * to the sizes of the fields. write emits the same tag and fields in the same order. Tag numbers
 * and field order must stay identical across all three methods, because nothing else in the bytes
 * marks where a variant or field begins.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeVatExemptMade : FfiConverterRustBuffer<VatExemptMade>{
    override fun read(buf: ByteBuffer): VatExemptMade {
        // getInt consumes the tag first, so each branch reads its fields from just after it. Any
        // tag outside 1 to 5 falls to the else branch and throws.
        return when(buf.getInt()) {
            1 -> VatExemptMade.NotOffered(
                FfiConverterBoolean.read(buf)
                )
            // Made reads toast before form, the same order that write uses for tag 2.
            2 -> VatExemptMade.Made(
                FfiConverterTypeToast.read(buf),
                FfiConverterTypeItemForm.read(buf),
                )
            3 -> VatExemptMade.Choose(
                FfiConverterOptionalTypeVatExemptNotice.read(buf),
                )
            4 -> VatExemptMade.Refused(
                FfiConverterTypeToast.read(buf),
                )
            // NotSuggestion reads toast before notice, mirroring write's order for tag 5.
            5 -> VatExemptMade.NotSuggestion(
                FfiConverterTypeToast.read(buf),
                FfiConverterOptionalTypeVatExemptNotice.read(buf),
                )
            else -> throw RuntimeException("invalid enum value, something is very wrong!!")
        }
    }

    /**
     * For example, a Refused value whose toast needs T bytes reserves 4 + T. A buffer sized from a
     * smaller total would leave write without room for the tag or the fields.
     */
    override fun allocationSize(value: VatExemptMade) = when(value) {
        is VatExemptMade.NotOffered -> (
            // Size of the Int value (4 bytes) plus the value itself
            4UL +
            FfiConverterBoolean.allocationSize(value.`noItem`)
        )
        is VatExemptMade.Made -> (
            // Size of the Int value (4 bytes) plus the value itself
            4UL +
            FfiConverterTypeToast.allocationSize(value.`toast`) +
            FfiConverterTypeItemForm.allocationSize(value.`form`)
        )
        is VatExemptMade.Choose -> (
            // Size of the Int value (4 bytes) plus the value itself
            4UL +
            FfiConverterOptionalTypeVatExemptNotice.allocationSize(value.`notice`)
        )
        is VatExemptMade.Refused -> (
            // Size of the Int value (4 bytes) plus the value itself
            4UL +
            FfiConverterTypeToast.allocationSize(value.`toast`)
        )
        is VatExemptMade.NotSuggestion -> (
            // Size of the Int value (4 bytes) plus the value itself
            4UL +
            FfiConverterTypeToast.allocationSize(value.`toast`) +
            FfiConverterOptionalTypeVatExemptNotice.allocationSize(value.`notice`)
        )
    }

    /**
     * Each branch writes the tag before the fields, which is what read expects to consume first.
     */
    override fun write(value: VatExemptMade, buf: ByteBuffer) {
        when(value) {
            is VatExemptMade.NotOffered -> {
                buf.putInt(1)
                FfiConverterBoolean.write(value.`noItem`, buf)
                Unit
            }
            is VatExemptMade.Made -> {
                buf.putInt(2)
                FfiConverterTypeToast.write(value.`toast`, buf)
                FfiConverterTypeItemForm.write(value.`form`, buf)
                Unit
            }
            is VatExemptMade.Choose -> {
                buf.putInt(3)
                FfiConverterOptionalTypeVatExemptNotice.write(value.`notice`, buf)
                Unit
            }
            is VatExemptMade.Refused -> {
                buf.putInt(4)
                FfiConverterTypeToast.write(value.`toast`, buf)
                Unit
            }
            is VatExemptMade.NotSuggestion -> {
                buf.putInt(5)
                FfiConverterTypeToast.write(value.`toast`, buf)
                FfiConverterOptionalTypeVatExemptNotice.write(value.`notice`, buf)
                Unit
            }
        }.let { /* this makes the `when` an expression, which ensures it is exhaustive */ }
    }


}
