/*
 * Carries a PageMessage as a key string, a list of string args and an optional suffix, in that
 * fixed order with no tag. The same three-step sequence appears in read, allocationSize and write.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypePageMessage: FfiConverterRustBuffer<PageMessage> {
    override fun read(buf: ByteBuffer): PageMessage {
        return PageMessage(
            FfiConverterString.read(buf),
            FfiConverterSequenceString.read(buf),
            FfiConverterOptionalString.read(buf),
        )
    }

    override fun allocationSize(value: PageMessage) = (
            FfiConverterString.allocationSize(value.`key`) +
            FfiConverterSequenceString.allocationSize(value.`args`) +
            FfiConverterOptionalString.allocationSize(value.`suffix`)
    )

    override fun write(value: PageMessage, buf: ByteBuffer) {
            FfiConverterString.write(value.`key`, buf)
            FfiConverterSequenceString.write(value.`args`, buf)
            // suffix uses the optional-string converter, so a null suffix can be written and read
            // back; key is a plain string and cannot be null.
            FfiConverterOptionalString.write(value.`suffix`, buf)
    }
}
