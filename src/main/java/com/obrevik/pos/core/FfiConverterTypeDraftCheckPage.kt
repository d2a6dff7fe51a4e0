/*
 * Encodes DraftCheckPage as the page Long, the typed Boolean, the sum String and the optional
 * sumOk Boolean, and decodes them in that order.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeDraftCheckPage: FfiConverterRustBuffer<DraftCheckPage> {
    override fun read(buf: ByteBuffer): DraftCheckPage {
        return DraftCheckPage(
            FfiConverterLong.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterString.read(buf),
            FfiConverterOptionalBoolean.read(buf),
        )
    }

    /**
     * Each term must use the same converter as the matching write call, since this sum sizes the
     * buffer that write fills.
     */
    override fun allocationSize(value: DraftCheckPage) = (
            FfiConverterLong.allocationSize(value.page) +
            FfiConverterBoolean.allocationSize(value.typed) +
            FfiConverterString.allocationSize(value.sum) +
            FfiConverterOptionalBoolean.allocationSize(value.sumOk)
    )

    override fun write(value: DraftCheckPage, buf: ByteBuffer) {
        FfiConverterLong.write(value.page, buf)
        FfiConverterBoolean.write(value.typed, buf)
        FfiConverterString.write(value.sum, buf)
        FfiConverterOptionalBoolean.write(value.sumOk, buf)
    }
}
