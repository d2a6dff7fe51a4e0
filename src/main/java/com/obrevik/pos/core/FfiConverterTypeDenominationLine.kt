/*
 * Converts a DenominationLine record to and from a byte buffer by delegating each field to its
 * type's converter in a fixed order: the long value, three strings (label, pieces, lineText), then
 * the error flag.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

object FfiConverterTypeDenominationLine : FfiConverterRustBuffer<DenominationLine> {
    override fun read(buf: ByteBuffer): DenominationLine {
        return DenominationLine(
            FfiConverterLong.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterBoolean.read(buf),
        )
    }

    /**
     * Adds up the encoded size of each field, so the total grows with the lengths of the three
     * strings.
     */
    override fun allocationSize(value: DenominationLine) =
        (
            FfiConverterLong.allocationSize(value.value) +
                FfiConverterString.allocationSize(value.label) +
                FfiConverterString.allocationSize(value.pieces) +
                FfiConverterString.allocationSize(value.lineText) +
                FfiConverterBoolean.allocationSize(value.error)
        )

    override fun write(value: DenominationLine, buf: ByteBuffer) {
        FfiConverterLong.write(value.value, buf)
        FfiConverterString.write(value.label, buf)
        FfiConverterString.write(value.pieces, buf)
        FfiConverterString.write(value.lineText, buf)
        FfiConverterBoolean.write(value.error, buf)
    }
}
