/*
 * Moves a BirFormLink through a ByteBuffer as the path, form and titleKey strings followed by the
 * inApp flag, and read, allocationSize and write all share that order.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeBirFormLink: FfiConverterRustBuffer<BirFormLink> {
    override fun read(buf: ByteBuffer): BirFormLink {
        return BirFormLink(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterBoolean.read(buf),
        )
    }

    override fun allocationSize(value: BirFormLink) = (
            FfiConverterString.allocationSize(value.`path`) +
            FfiConverterString.allocationSize(value.`form`) +
            FfiConverterString.allocationSize(value.`titleKey`) +
            FfiConverterBoolean.allocationSize(value.`inApp`)
    )

    /**
     * The three strings are written as path, form, titleKey and read back by position, so
     * reordering them here without changing read would silently swap their values.
     */
    override fun write(value: BirFormLink, buf: ByteBuffer) {
        FfiConverterString.write(value.`path`, buf)
        FfiConverterString.write(value.`form`, buf)
        FfiConverterString.write(value.`titleKey`, buf)
        FfiConverterBoolean.write(value.`inApp`, buf)
    }
}
