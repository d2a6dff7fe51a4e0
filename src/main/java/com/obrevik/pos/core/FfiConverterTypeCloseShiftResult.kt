/*
 * Encodes the two cases of CloseShiftResult as a 4-byte Int tag followed by that case's fields: 1
 * for Closed with a cashupId and a toast, 2 for Refused with a closing form. read switches on the
 * tag and then reads only that case's fields, so read and write must use the same tag values.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * @suppress
 */
public object FfiConverterTypeCloseShiftResult : FfiConverterRustBuffer<CloseShiftResult>{
    override fun read(buf: ByteBuffer): CloseShiftResult {
        // Any tag other than 1 or 2 throws instead of falling back to a default case.
        return when(buf.getInt()) {
            1 -> CloseShiftResult.Closed(
                FfiConverterLong.read(buf),
                FfiConverterTypeToast.read(buf),
                )
            2 -> CloseShiftResult.Refused(
                FfiConverterTypeClosingForm.read(buf),
                )
            else -> throw RuntimeException("invalid enum value, something is very wrong!!")
        }
    }

    /**
     * The 4UL in each branch accounts for the tag written by putInt.
     */
    override fun allocationSize(value: CloseShiftResult): ULong {
        return when(value) {
            is CloseShiftResult.Closed -> (
                    4UL
                    + FfiConverterLong.allocationSize(value.`cashupId`)
                    + FfiConverterTypeToast.allocationSize(value.`toast`)
                    )
            is CloseShiftResult.Refused -> (
                    4UL
                    + FfiConverterTypeClosingForm.allocationSize(value.`form`)
                    )
        }
    }

    /**
     * The tag goes first and the fields follow, in the order read expects.
     */
    override fun write(value: CloseShiftResult, buf: ByteBuffer) {
        when(value) {
            is CloseShiftResult.Closed -> {
                buf.putInt(1)
                FfiConverterLong.write(value.`cashupId`, buf)
                FfiConverterTypeToast.write(value.`toast`, buf)
                Unit
            }
            is CloseShiftResult.Refused -> {
                buf.putInt(2)
                FfiConverterTypeClosingForm.write(value.`form`, buf)
                Unit
            }
        }.let { /* this makes the `when` an expression, which ensures it is exhaustive */ }
    }
}
