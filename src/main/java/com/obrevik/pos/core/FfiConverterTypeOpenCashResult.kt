/*
 * Encodes OpenCashResult as an Int tag followed by that variant's fields: tag 1 carries a
 * RegisterView page and an optional shift, and tag 2 carries a PageMessage error. read chooses the
 * variant from the tag, write puts the tag first and hands each field to its converter, and
 * allocationSize adds the tag's four bytes to the field sizes.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeOpenCashResult : FfiConverterRustBuffer<OpenCashResult> {
    override fun read(buf: ByteBuffer): OpenCashResult {
        // getInt moves the position past the tag, so the variant's fields come from the bytes
        // after it; a tag such as 0 or 3 throws instead.
        return when(buf.getInt()) {
            1 -> OpenCashResult.Opened(
                FfiConverterTypeRegisterView.read(buf),
                FfiConverterOptionalLong.read(buf),
                )
            2 -> OpenCashResult.NotOpened(
                FfiConverterTypePageMessage.read(buf),
                )
            else -> throw RuntimeException("invalid enum value, something is very wrong!!")
        }
    }

    // Each variant also needs room for the Int that tags it
    override fun allocationSize(value: OpenCashResult) = when(value) {
        is OpenCashResult.Opened -> {
            (
                4UL +
                FfiConverterTypeRegisterView.allocationSize(value.`page`) +
                FfiConverterOptionalLong.allocationSize(value.`shift`)
            )
        }
        is OpenCashResult.NotOpened -> {
            (
                4UL +
                FfiConverterTypePageMessage.allocationSize(value.`error`)
            )
        }
    }

    override fun write(value: OpenCashResult, buf: ByteBuffer) {
        when(value) {
            is OpenCashResult.Opened -> {
                // These tag numbers must match the cases in read, or an Opened value would come
                // back as NotOpened or fail to decode.
                buf.putInt(1)
                FfiConverterTypeRegisterView.write(value.`page`, buf)
                FfiConverterOptionalLong.write(value.`shift`, buf)
                Unit
            }
            is OpenCashResult.NotOpened -> {
                buf.putInt(2)
                FfiConverterTypePageMessage.write(value.`error`, buf)
                Unit
            }
        }.let { /* this makes the `when` an expression, which ensures it is exhaustive */ }
    }
}
