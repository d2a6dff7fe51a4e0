/*
 * Serializes NoticeListRow into a ByteBuffer and back as a Long noticeId followed by four strings:
 * category, categoryLabel, location and title.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeNoticeListRow: FfiConverterRustBuffer<NoticeListRow> {
    override fun read(buf: ByteBuffer): NoticeListRow {
        return NoticeListRow(
            FfiConverterLong.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            )
    }

    /**
     * The size is the sum of the five field sizes, which matches exactly the fields that write
     * emits.
     */
    override fun allocationSize(value: NoticeListRow) = (
            FfiConverterLong.allocationSize(value.`noticeId`) +
            FfiConverterString.allocationSize(value.`category`) +
            FfiConverterString.allocationSize(value.`categoryLabel`) +
            FfiConverterString.allocationSize(value.`location`) +
            FfiConverterString.allocationSize(value.`title`)
    )

    /**
     * noticeId goes first and the strings follow in the order read assigns them, and moving any
     * string would silently swap values on decode.
     */
    override fun write(value: NoticeListRow, buf: ByteBuffer) {
            FfiConverterLong.write(value.`noticeId`, buf)
            FfiConverterString.write(value.`category`, buf)
            FfiConverterString.write(value.`categoryLabel`, buf)
            FfiConverterString.write(value.`location`, buf)
            FfiConverterString.write(value.`title`, buf)
    }
}
