/*
 * Encodes a ReasonChoice as its code string followed by its labelKey string. read, allocationSize
 * and write all use this order, so a change to one of them must be mirrored in the other two.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

object FfiConverterTypeReasonChoice: FfiConverterRustBuffer<ReasonChoice> {
    override fun read(buf: ByteBuffer): ReasonChoice {
        return ReasonChoice(
            code = FfiConverterString.read(buf),
            labelKey = FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: ReasonChoice) = (
            FfiConverterString.allocationSize(value.code) +
            FfiConverterString.allocationSize(value.labelKey)
    )

    override fun write(value: ReasonChoice, buf: ByteBuffer) {
            FfiConverterString.write(value.code, buf)
            FfiConverterString.write(value.labelKey, buf)
    }
}
