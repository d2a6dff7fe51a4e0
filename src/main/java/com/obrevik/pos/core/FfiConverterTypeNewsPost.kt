/*
 * Serializes NewsPost into a ByteBuffer and back as four strings in a row: title, summary, date
 * and url.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeNewsPost: FfiConverterRustBuffer<NewsPost> {
    /**
     * All four fields share one type, so nothing in the data tells them apart; only position maps
     * each read to its constructor parameter, and this order must match write below.
     */
    override fun read(buf: ByteBuffer): NewsPost {
        return NewsPost(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            )
    }

    override fun allocationSize(value: NewsPost) = (
            FfiConverterString.allocationSize(value.`title`) +
            FfiConverterString.allocationSize(value.`summary`) +
            FfiConverterString.allocationSize(value.`date`) +
            FfiConverterString.allocationSize(value.`url`)
    )

    override fun write(value: NewsPost, buf: ByteBuffer) {
            FfiConverterString.write(value.`title`, buf)
            FfiConverterString.write(value.`summary`, buf)
            FfiConverterString.write(value.`date`, buf)
            FfiConverterString.write(value.`url`, buf)
    }
}
