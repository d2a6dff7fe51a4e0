package com.obrevik.pos.core

import java.nio.ByteBuffer

object FfiConverterTypeCashupFormResult : FfiConverterRustBuffer<CashupFormResult> {
    /**
     * A 4-byte Int variant tag comes first: 1 is Shown and 2 is Refused. Any other tag throws
     * instead of guessing.
     */
    override fun read(buf: ByteBuffer): CashupFormResult = when (buf.getInt()) {
        1 -> CashupFormResult.Shown(
            FfiConverterTypeCashupForm.read(buf),
        )
        2 -> CashupFormResult.Refused(
            FfiConverterTypeToast.read(buf),
        )
        else -> throw RuntimeException("invalid enum value, something is very wrong!!")
    }

    override fun allocationSize(value: CashupFormResult): ULong = when (value) {
        is CashupFormResult.Shown -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
                    + FfiConverterTypeCashupForm.allocationSize(value.`form`)
                )
        }
        is CashupFormResult.Refused -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
                    + FfiConverterTypeToast.allocationSize(value.`toast`)
                )
        }
    }

    /**
     * These tag numbers must stay in step with read. Renumbering only one side makes a result
     * decode as the other variant or fail.
     */
    override fun write(value: CashupFormResult, buf: ByteBuffer) {
        when (value) {
            is CashupFormResult.Shown -> {
                buf.putInt(1)
                FfiConverterTypeCashupForm.write(value.`form`, buf)
                Unit
            }
            is CashupFormResult.Refused -> {
                buf.putInt(2)
                FfiConverterTypeToast.write(value.`toast`, buf)
                Unit
            }
        }
    }
}
