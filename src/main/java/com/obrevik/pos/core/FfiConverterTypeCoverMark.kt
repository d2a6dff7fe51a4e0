/*
 * Encodes and decodes a CoverMark as its code String followed by its covered Boolean, and read
 * takes them back in that order. allocationSize is the sum of the two converters' sizes.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * Convert [CoverMark] between this binding and the UniFFI Rust scaffolding.
 */
public object FfiConverterTypeCoverMark: FfiConverterRustBuffer<CoverMark> {
    override fun read(buf: ByteBuffer): CoverMark {
        return CoverMark(
            FfiConverterString.read(buf),
            FfiConverterBoolean.read(buf),
        )
    }

    override fun allocationSize(value: CoverMark) = (
            FfiConverterString.allocationSize(value.`code`) +
            FfiConverterBoolean.allocationSize(value.`covered`)
    )

    override fun write(value: CoverMark, buf: ByteBuffer) {
        FfiConverterString.write(value.`code`, buf)
        FfiConverterBoolean.write(value.`covered`, buf)
    }
}
