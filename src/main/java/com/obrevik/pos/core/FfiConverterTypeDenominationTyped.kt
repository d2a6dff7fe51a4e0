/*
 * Converts a DenominationTyped record to and from a byte buffer as a long value followed by the
 * pieces string.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

object FfiConverterTypeDenominationTyped : FfiConverterRustBuffer<DenominationTyped> {
    override fun read(buf: ByteBuffer): DenominationTyped {
        return DenominationTyped(
            FfiConverterLong.read(buf),
            FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: DenominationTyped) =
        (
            FfiConverterLong.allocationSize(value.value) +
                FfiConverterString.allocationSize(value.pieces)
        )

    /**
     * The value must be written before pieces, mirroring read, because the buffer carries no field
     * names.
     */
    override fun write(value: DenominationTyped, buf: ByteBuffer) {
        FfiConverterLong.write(value.value, buf)
        FfiConverterString.write(value.pieces, buf)
    }
}
