/*
 * Encodes a TaxChoice as two strings, value then labelKey, and decodes them back in that same
 * order.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeTaxChoice : FfiConverterRustBuffer<TaxChoice> {
    override fun read(buf: ByteBuffer): TaxChoice {
        return TaxChoice(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
        )
    }

    /**
     * The size is the sum of both strings' encoded sizes and must cover the same fields that write
     * emits.
     */
    override fun allocationSize(value: TaxChoice) = (
            FfiConverterString.allocationSize(value.`value`) +
            FfiConverterString.allocationSize(value.`labelKey`)
    )

    override fun write(value: TaxChoice, buf: ByteBuffer) {
        FfiConverterString.write(value.`value`, buf)
        FfiConverterString.write(value.`labelKey`, buf)
    }
}
