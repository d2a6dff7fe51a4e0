/*
 * Encodes and decodes a CopyManifest of five fields: copyId, bytes, sha256, cursor and schema.
 * write, allocationSize and read all walk these fields in that same order. The two Strings are
 * told apart only by position: read takes the first String as copyId and the second as sha256.
 * Moving either write would swap them silently.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * Convert [CopyManifest] between this binding and the UniFFI Rust scaffolding.
 */
public object FfiConverterTypeCopyManifest: FfiConverterRustBuffer<CopyManifest> {
    override fun read(buf: ByteBuffer): CopyManifest {
        return CopyManifest(
            FfiConverterString.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterString.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterLong.read(buf),
        )
    }

    override fun allocationSize(value: CopyManifest) = (
            FfiConverterString.allocationSize(value.`copyId`) +
            FfiConverterLong.allocationSize(value.`bytes`) +
            FfiConverterString.allocationSize(value.`sha256`) +
            FfiConverterLong.allocationSize(value.`cursor`) +
            FfiConverterLong.allocationSize(value.`schema`)
    )

    override fun write(value: CopyManifest, buf: ByteBuffer) {
        FfiConverterString.write(value.`copyId`, buf)
        FfiConverterLong.write(value.`bytes`, buf)
        FfiConverterString.write(value.`sha256`, buf)
        FfiConverterLong.write(value.`cursor`, buf)
        FfiConverterLong.write(value.`schema`, buf)
    }
}
