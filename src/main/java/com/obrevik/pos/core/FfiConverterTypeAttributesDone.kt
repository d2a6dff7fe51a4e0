/*
 * Converts AttributesDone as its Long done field followed by a required toast. Reading, sizing and
 * writing all use that order so the three methods stay consistent with each other.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

object FfiConverterTypeAttributesDone: FfiConverterRustBuffer<AttributesDone> {
    override fun read(buf: ByteBuffer): AttributesDone {
        return AttributesDone(
            FfiConverterLong.read(buf),
            FfiConverterTypeToast.read(buf),
        )
    }

    override fun allocationSize(value: AttributesDone) = (
            FfiConverterLong.allocationSize(value.done) +
            FfiConverterTypeToast.allocationSize(value.toast)
    )

    override fun write(value: AttributesDone, buf: ByteBuffer) {
        FfiConverterLong.write(value.done, buf)
        FfiConverterTypeToast.write(value.toast, buf)
    }
}
