/*
 * Serializes NoticeForm into a ByteBuffer and back by passing each of its eleven fields, in one
 * fixed order, to a matching converter. Nested data goes through other converters in this package:
 * fields through the NoticeFields converter, categories, locations and employees through the
 * Choice sequence converter, and errors through the FormError sequence converter. The bytes for
 * fields are NoticeFields' own layout, placed between author and categories.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeNoticeForm: FfiConverterRustBuffer<NoticeForm> {
    override fun read(buf: ByteBuffer): NoticeForm {
        // Three Choice sequences and four booleans are read here, and values of the same type are
        // told apart only by position, so this order must follow the constructor parameters and
        // the write order below exactly.
        return NoticeForm(
            FfiConverterOptionalLong.read(buf),
            FfiConverterString.read(buf),
            FfiConverterTypeNoticeFields.read(buf),
            FfiConverterSequenceTypeChoice.read(buf),
            FfiConverterSequenceTypeChoice.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterSequenceTypeChoice.read(buf),
            FfiConverterSequenceTypeFormError.read(buf),
            FfiConverterBoolean.read(buf),
            )
    }

    /**
     * Adding up the nested converters' sizes keeps this total in step with whatever those
     * converters write.
     */
    override fun allocationSize(value: NoticeForm) = (
            FfiConverterOptionalLong.allocationSize(value.`noticeId`) +
            FfiConverterString.allocationSize(value.`author`) +
            FfiConverterTypeNoticeFields.allocationSize(value.`fields`) +
            FfiConverterSequenceTypeChoice.allocationSize(value.`categories`) +
            FfiConverterSequenceTypeChoice.allocationSize(value.`locations`) +
            FfiConverterBoolean.allocationSize(value.`locationShown`) +
            FfiConverterBoolean.allocationSize(value.`locationFixed`) +
            FfiConverterBoolean.allocationSize(value.`withPicker`) +
            FfiConverterSequenceTypeChoice.allocationSize(value.`employees`) +
            FfiConverterSequenceTypeFormError.allocationSize(value.`errors`) +
            FfiConverterBoolean.allocationSize(value.`readOnly`)
    )

    override fun write(value: NoticeForm, buf: ByteBuffer) {
            FfiConverterOptionalLong.write(value.`noticeId`, buf)
            FfiConverterString.write(value.`author`, buf)
            FfiConverterTypeNoticeFields.write(value.`fields`, buf)
            FfiConverterSequenceTypeChoice.write(value.`categories`, buf)
            FfiConverterSequenceTypeChoice.write(value.`locations`, buf)
            FfiConverterBoolean.write(value.`locationShown`, buf)
            FfiConverterBoolean.write(value.`locationFixed`, buf)
            FfiConverterBoolean.write(value.`withPicker`, buf)
            FfiConverterSequenceTypeChoice.write(value.`employees`, buf)
            FfiConverterSequenceTypeFormError.write(value.`errors`, buf)
            FfiConverterBoolean.write(value.`readOnly`, buf)
    }
}
