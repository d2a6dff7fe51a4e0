/*
 * Converts a TapeHead to and from a byte buffer as eight Strings in a fixed order, from name to
 * terminal. Because every field has the same type, only the read order decides which value reaches
 * which constructor parameter.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeTapeHead : FfiConverterRustBuffer<TapeHead> {
    override fun read(buf: ByteBuffer): TapeHead =
        TapeHead(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
        )

    /**
     * The return type is inferred from the sum of the per-string sizes, so the result grows with
     * the length of each string.
     */
    override fun allocationSize(value: TapeHead) =
        (
            FfiConverterString.allocationSize(value.`name`)
            + FfiConverterString.allocationSize(value.`operated`)
            + FfiConverterString.allocationSize(value.`address`)
            + FfiConverterString.allocationSize(value.`tinLabel`)
            + FfiConverterString.allocationSize(value.`tin`)
            + FfiConverterString.allocationSize(value.`min`)
            + FfiConverterString.allocationSize(value.`sn`)
            + FfiConverterString.allocationSize(value.`terminal`)
        )

    /**
     * The write order must match read exactly. Swapping two lines here would still compile and
     * decode, but the values would come back in the wrong fields.
     */
    override fun write(value: TapeHead, buf: ByteBuffer) {
        FfiConverterString.write(value.`name`, buf)
        FfiConverterString.write(value.`operated`, buf)
        FfiConverterString.write(value.`address`, buf)
        FfiConverterString.write(value.`tinLabel`, buf)
        FfiConverterString.write(value.`tin`, buf)
        FfiConverterString.write(value.`min`, buf)
        FfiConverterString.write(value.`sn`, buf)
        FfiConverterString.write(value.`terminal`, buf)
    }
}
