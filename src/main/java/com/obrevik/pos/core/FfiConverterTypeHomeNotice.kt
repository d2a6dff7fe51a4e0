/*
 * Converts HomeNotice to and from a ByteBuffer: read decodes a Long noticeId and four strings,
 * allocationSize sums their sizes, and write encodes them in the same order.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeHomeNotice: FfiConverterRustBuffer<HomeNotice> {
    override fun read(buf: ByteBuffer): HomeNotice {
        // The four strings after the id all decode alike, so their order here must match write
        // exactly, or title, categoryKey, date and meta would silently trade values.
        return HomeNotice(
            FfiConverterLong.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: HomeNotice) = (
            FfiConverterLong.allocationSize(value.`noticeId`) +
            FfiConverterString.allocationSize(value.`title`) +
            FfiConverterString.allocationSize(value.`categoryKey`) +
            FfiConverterString.allocationSize(value.`date`) +
            FfiConverterString.allocationSize(value.`meta`)
    )

    override fun write(value: HomeNotice, buf: ByteBuffer) {
        FfiConverterLong.write(value.`noticeId`, buf)
        FfiConverterString.write(value.`title`, buf)
        FfiConverterString.write(value.`categoryKey`, buf)
        FfiConverterString.write(value.`date`, buf)
        FfiConverterString.write(value.`meta`, buf)
    }
}
