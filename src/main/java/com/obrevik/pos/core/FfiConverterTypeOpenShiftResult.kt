/*
 * Encodes OpenShiftResult as an Int tag and then that variant's fields: tag 1 is Opened, with a
 * long cashupId and a Toast, and tag 2 is Refused, with a whole OpeningForm. read dispatches on
 * the tag, and write emits the same tag before delegating each field to its converter.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeOpenShiftResult : FfiConverterRustBuffer<OpenShiftResult> {
    override fun read(buf: ByteBuffer): OpenShiftResult {
        // The tag is consumed here, so the constructors below read only field bytes; any value
        // other than 1 or 2 stops decoding with RuntimeException.
        return when(buf.getInt()) {
            1 -> OpenShiftResult.Opened(
                FfiConverterLong.read(buf),
                FfiConverterTypeToast.read(buf),
                )
            2 -> OpenShiftResult.Refused(
                FfiConverterTypeOpeningForm.read(buf),
                )
            else -> throw RuntimeException("invalid enum value, something is very wrong!!")
        }
    }

    // Each variant also needs room for the Int that tags it
    override fun allocationSize(value: OpenShiftResult) = when(value) {
        is OpenShiftResult.Opened -> {
            (
                4UL +
                FfiConverterLong.allocationSize(value.`cashupId`) +
                FfiConverterTypeToast.allocationSize(value.`toast`)
            )
        }
        is OpenShiftResult.Refused -> {
            (
                4UL +
                FfiConverterTypeOpeningForm.allocationSize(value.`form`)
            )
        }
    }

    override fun write(value: OpenShiftResult, buf: ByteBuffer) {
        when(value) {
            is OpenShiftResult.Opened -> {
                buf.putInt(1)
                FfiConverterLong.write(value.`cashupId`, buf)
                FfiConverterTypeToast.write(value.`toast`, buf)
                Unit
            }
            is OpenShiftResult.Refused -> {
                // Refused nests a full OpeningForm, so its size and bytes depend entirely on that
                // form's converter.
                buf.putInt(2)
                FfiConverterTypeOpeningForm.write(value.`form`, buf)
                Unit
            }
        }.let { /* this makes the `when` an expression, which ensures it is exhaustive */ }
    }
}
