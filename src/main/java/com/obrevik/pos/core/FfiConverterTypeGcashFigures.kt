/*
 * Encodes GcashFigures as a required expectedText string followed by an optional countedText and
 * an optional verdict.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeGcashFigures: FfiConverterRustBuffer<GcashFigures> {
    /**
     * Each optional carries its own presence marker, so a null countedText still takes space and
     * must be read before the verdict can be found.
     */
    override fun read(buf: ByteBuffer): GcashFigures {
        return GcashFigures(
            FfiConverterString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalTypeVerdict.read(buf),
        )
    }

    override fun allocationSize(value: GcashFigures) = (
            FfiConverterString.allocationSize(value.expectedText) +
            FfiConverterOptionalString.allocationSize(value.countedText) +
            FfiConverterOptionalTypeVerdict.allocationSize(value.verdict)
    )

    override fun write(value: GcashFigures, buf: ByteBuffer) {
            FfiConverterString.write(value.expectedText, buf)
            FfiConverterOptionalString.write(value.countedText, buf)
            FfiConverterOptionalTypeVerdict.write(value.verdict, buf)
    }
}
