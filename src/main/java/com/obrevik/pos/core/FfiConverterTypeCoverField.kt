/*
 * Encodes and decodes a CoverField as a category String, a CoverMark list, an own flag, then a
 * second CoverMark list. Both lists go through the same sequence converter, so only their position
 * in write and read tells categoryMarks apart from marks. allocationSize sums the four parts in
 * the same order.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * Convert [CoverField] between this binding and the UniFFI Rust scaffolding.
 */
public object FfiConverterTypeCoverField: FfiConverterRustBuffer<CoverField> {
    override fun read(buf: ByteBuffer): CoverField {
        return CoverField(
            FfiConverterString.read(buf),
            FfiConverterSequenceTypeCoverMark.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterSequenceTypeCoverMark.read(buf),
        )
    }

    override fun allocationSize(value: CoverField) = (
            FfiConverterString.allocationSize(value.`category`) +
            FfiConverterSequenceTypeCoverMark.allocationSize(value.`categoryMarks`) +
            FfiConverterBoolean.allocationSize(value.`own`) +
            FfiConverterSequenceTypeCoverMark.allocationSize(value.`marks`)
    )

    override fun write(value: CoverField, buf: ByteBuffer) {
        FfiConverterString.write(value.`category`, buf)
        FfiConverterSequenceTypeCoverMark.write(value.`categoryMarks`, buf)
        FfiConverterBoolean.write(value.`own`, buf)
        FfiConverterSequenceTypeCoverMark.write(value.`marks`, buf)
    }
}
