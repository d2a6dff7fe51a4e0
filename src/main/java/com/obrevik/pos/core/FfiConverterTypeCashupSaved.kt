package com.obrevik.pos.core

import java.nio.ByteBuffer

object FfiConverterTypeCashupSaved : FfiConverterRustBuffer<CashupSaved> {
    /**
     * Tag 1 is Saved, carrying a cashupId and a toast. Tag 2 is Refused, carrying a CashupForm and
     * an optional toast. Tag 3 is NotAllowed, carrying only a toast. Unknown tags throw.
     */
    override fun read(buf: ByteBuffer): CashupSaved = when (buf.getInt()) {
        1 -> CashupSaved.Saved(
            FfiConverterLong.read(buf),
            FfiConverterTypeToast.read(buf),
        )
        2 -> CashupSaved.Refused(
            FfiConverterTypeCashupForm.read(buf),
            FfiConverterOptionalTypeToast.read(buf),
        )
        3 -> CashupSaved.NotAllowed(
            FfiConverterTypeToast.read(buf),
        )
        else -> throw RuntimeException("invalid enum value, something is very wrong!!")
    }

    /**
     * Each branch adds 4 bytes for the Int tag and then the sizes of only the fields its own
     * variant writes.
     */
    override fun allocationSize(value: CashupSaved): ULong = when (value) {
        is CashupSaved.Saved -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
                    + FfiConverterLong.allocationSize(value.`cashupId`)
                    + FfiConverterTypeToast.allocationSize(value.`toast`)
                )
        }
        is CashupSaved.Refused -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
                    + FfiConverterTypeCashupForm.allocationSize(value.`form`)
                    + FfiConverterOptionalTypeToast.allocationSize(value.`toast`)
                )
        }
        is CashupSaved.NotAllowed -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
                    + FfiConverterTypeToast.allocationSize(value.`toast`)
                )
        }
    }

    /**
     * Within each variant the fields follow the tag in the order read expects. Refused writes its
     * form before the optional toast.
     */
    override fun write(value: CashupSaved, buf: ByteBuffer) {
        when (value) {
            is CashupSaved.Saved -> {
                buf.putInt(1)
                FfiConverterLong.write(value.`cashupId`, buf)
                FfiConverterTypeToast.write(value.`toast`, buf)
                Unit
            }
            is CashupSaved.Refused -> {
                buf.putInt(2)
                FfiConverterTypeCashupForm.write(value.`form`, buf)
                FfiConverterOptionalTypeToast.write(value.`toast`, buf)
                Unit
            }
            is CashupSaved.NotAllowed -> {
                buf.putInt(3)
                FfiConverterTypeToast.write(value.`toast`, buf)
                Unit
            }
        }
    }
}
