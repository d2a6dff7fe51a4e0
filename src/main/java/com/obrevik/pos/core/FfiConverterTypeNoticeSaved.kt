package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * Encodes a NoticeSaved as a 4-byte variant tag followed by that variant's fields. The read, write
 * and allocationSize functions must agree on tag numbers and field order.
 */
public object FfiConverterTypeNoticeSaved : FfiConverterRustBuffer<NoticeSaved> {
    override fun read(buf: ByteBuffer): NoticeSaved {
        // Tag 1 is Saved and tag 2 is Refused. Any other tag means the bytes are misaligned or
        // come from a mismatched peer, so reading stops with an exception.
        return when (buf.int) {
            1 -> NoticeSaved.Saved(
                FfiConverterLong.read(buf),
                FfiConverterTypeToast.read(buf),
            )
            2 -> NoticeSaved.Refused(
                FfiConverterTypeNoticeForm.read(buf),
                FfiConverterOptionalTypeToast.read(buf),
            )
            else -> throw RuntimeException("invalid enum value, something is very wrong!!")
        }
    }

    override fun allocationSize(value: NoticeSaved) = when(value) {
        is NoticeSaved.Saved -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
                + FfiConverterLong.allocationSize(value.`noticeId`)
                + FfiConverterTypeToast.allocationSize(value.`toast`)
            )
        }
        is NoticeSaved.Refused -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
                + FfiConverterTypeNoticeForm.allocationSize(value.`form`)
                + FfiConverterOptionalTypeToast.allocationSize(value.`toast`)
            )
        }
    }

    override fun write(value: NoticeSaved, buf: ByteBuffer) {
        when(value) {
            is NoticeSaved.Saved -> {
                // These tag values must match the ones read() expects.
                buf.putInt(1)
                FfiConverterLong.write(value.`noticeId`, buf)
                FfiConverterTypeToast.write(value.`toast`, buf)
                Unit
            }
            is NoticeSaved.Refused -> {
                buf.putInt(2)
                FfiConverterTypeNoticeForm.write(value.`form`, buf)
                FfiConverterOptionalTypeToast.write(value.`toast`, buf)
                Unit
            }
        }.let { /* this makes the `when` an expression, which ensures it is exhaustive */ }
    }
}
