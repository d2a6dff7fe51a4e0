/*
 * Encodes a BoardNotice as nine fields in a fixed sequence: noticeId, six strings, authorId and
 * the acknowledgeable flag. read rebuilds the object by position, allocationSize totals the field
 * sizes so the buffer can be sized first, and write emits the fields in the same sequence.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeBoardNotice: FfiConverterRustBuffer<BoardNotice> {
    override fun read(buf: ByteBuffer): BoardNotice {
        // Six strings in a row are matched to title, message, category, categoryKey, when and
        // author only by position, so their order must stay in step with write.
        return BoardNotice(
            FfiConverterLong.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterBoolean.read(buf),
        )
    }

    override fun allocationSize(value: BoardNotice) = (
            FfiConverterLong.allocationSize(value.`noticeId`) +
            FfiConverterString.allocationSize(value.`title`) +
            FfiConverterString.allocationSize(value.`message`) +
            FfiConverterString.allocationSize(value.`category`) +
            FfiConverterString.allocationSize(value.`categoryKey`) +
            FfiConverterString.allocationSize(value.`when`) +
            FfiConverterString.allocationSize(value.`author`) +
            FfiConverterLong.allocationSize(value.`authorId`) +
            FfiConverterBoolean.allocationSize(value.`acknowledgeable`)
    )

    override fun write(value: BoardNotice, buf: ByteBuffer) {
        FfiConverterLong.write(value.`noticeId`, buf)
        FfiConverterString.write(value.`title`, buf)
        FfiConverterString.write(value.`message`, buf)
        FfiConverterString.write(value.`category`, buf)
        FfiConverterString.write(value.`categoryKey`, buf)
        // when is backquoted because it is a Kotlin keyword used here as a property name.
        FfiConverterString.write(value.`when`, buf)
        FfiConverterString.write(value.`author`, buf)
        FfiConverterLong.write(value.`authorId`, buf)
        FfiConverterBoolean.write(value.`acknowledgeable`, buf)
    }
}
