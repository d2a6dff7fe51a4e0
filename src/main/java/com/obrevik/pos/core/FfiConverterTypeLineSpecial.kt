/*
 * Encodes a LineSpecial as its code, the covered and vatExempt flags, a CoverSource and its
 * category, and decodes it in that same order, with allocationSize summing the five fields' sizes.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeLineSpecial: FfiConverterRustBuffer<LineSpecial> {
    /**
     * The two Booleans sit back to back, so swapping covered and vatExempt in read or in write
     * alone would flip their meanings without raising an error.
     */
    override fun read(buf: ByteBuffer): LineSpecial {
        return LineSpecial(
            FfiConverterString.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterTypeCoverSource.read(buf),
            FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: LineSpecial) = (
            FfiConverterString.allocationSize(value.code) +
            FfiConverterBoolean.allocationSize(value.covered) +
            FfiConverterBoolean.allocationSize(value.vatExempt) +
            FfiConverterTypeCoverSource.allocationSize(value.source) +
            FfiConverterString.allocationSize(value.category)
    )

    override fun write(value: LineSpecial, buf: ByteBuffer) {
            FfiConverterString.write(value.code, buf)
            FfiConverterBoolean.write(value.covered, buf)
            FfiConverterBoolean.write(value.vatExempt, buf)
            FfiConverterTypeCoverSource.write(value.source, buf)
            FfiConverterString.write(value.category, buf)
    }
}
