/*
 * Converts a SpecialSale to and from a ByteBuffer as one string code followed by three Longs:
 * lines, covered and vatExempt.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

object FfiConverterTypeSpecialSale: FfiConverterRustBuffer<SpecialSale> {
    override fun read(buf: ByteBuffer): SpecialSale {
        return SpecialSale(
            code = FfiConverterString.read(buf),
            lines = FfiConverterLong.read(buf),
            covered = FfiConverterLong.read(buf),
            vatExempt = FfiConverterLong.read(buf),
        )
    }

    override fun allocationSize(value: SpecialSale) = (
            FfiConverterString.allocationSize(value.code) +
            FfiConverterLong.allocationSize(value.lines) +
            FfiConverterLong.allocationSize(value.covered) +
            FfiConverterLong.allocationSize(value.vatExempt)
    )

    /**
     * The three Longs share a type, so write and read must keep the same order among them. A swap
     * would still decode but would exchange their values.
     */
    override fun write(value: SpecialSale, buf: ByteBuffer) {
        FfiConverterString.write(value.code, buf)
        FfiConverterLong.write(value.lines, buf)
        FfiConverterLong.write(value.covered, buf)
        FfiConverterLong.write(value.vatExempt, buf)
    }
}
