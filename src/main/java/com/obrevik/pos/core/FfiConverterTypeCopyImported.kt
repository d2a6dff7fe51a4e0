/*
 * Encodes and decodes a CopyImported record of six Long fields: tables, items, customers, sales,
 * people and cursor, in that order. read passes them back by position into the constructor, so
 * write, read and allocationSize must keep one order. Every field uses the same Long converter, so
 * a reordering would decode without error but assign counts to the wrong fields.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * Convert [CopyImported] between this binding and the UniFFI Rust scaffolding.
 */
public object FfiConverterTypeCopyImported: FfiConverterRustBuffer<CopyImported> {
    override fun read(buf: ByteBuffer): CopyImported {
        return CopyImported(
            FfiConverterLong.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterLong.read(buf),
        )
    }

    override fun allocationSize(value: CopyImported) = (
            FfiConverterLong.allocationSize(value.`tables`) +
            FfiConverterLong.allocationSize(value.`items`) +
            FfiConverterLong.allocationSize(value.`customers`) +
            FfiConverterLong.allocationSize(value.`sales`) +
            FfiConverterLong.allocationSize(value.`people`) +
            FfiConverterLong.allocationSize(value.`cursor`)
    )

    override fun write(value: CopyImported, buf: ByteBuffer) {
        FfiConverterLong.write(value.`tables`, buf)
        FfiConverterLong.write(value.`items`, buf)
        FfiConverterLong.write(value.`customers`, buf)
        FfiConverterLong.write(value.`sales`, buf)
        FfiConverterLong.write(value.`people`, buf)
        FfiConverterLong.write(value.`cursor`, buf)
    }
}
