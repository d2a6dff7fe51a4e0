/*
 * Encodes an AttributeLink as its definitionId followed by its value string, and decodes in that
 * same order. allocationSize sums the two field sizes so the buffer can be sized before write.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

object FfiConverterTypeAttributeLink: FfiConverterRustBuffer<AttributeLink> {
    override fun read(buf: ByteBuffer): AttributeLink {
        return AttributeLink(
            FfiConverterLong.read(buf),
            FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: AttributeLink) = (
            FfiConverterLong.allocationSize(value.definitionId) +
            FfiConverterString.allocationSize(value.`value`)
    )

    override fun write(value: AttributeLink, buf: ByteBuffer) {
        FfiConverterLong.write(value.definitionId, buf)
        FfiConverterString.write(value.`value`, buf)
    }
}
