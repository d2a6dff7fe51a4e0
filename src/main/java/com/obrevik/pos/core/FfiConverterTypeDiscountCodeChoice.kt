/*
 * Encodes DiscountCodeChoice as three Strings (code, label and discountText) followed by the
 * percentOnly Boolean, and decodes them in that order; allocationSize sums the four field sizes so
 * the buffer fits what write puts.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeDiscountCodeChoice: FfiConverterRustBuffer<DiscountCodeChoice> {
    override fun read(buf: ByteBuffer): DiscountCodeChoice {
        // Values are bound to constructor parameters by position, so reordering the String reads
        // would mix up code, label and discountText without any error.
        return DiscountCodeChoice(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterBoolean.read(buf),
        )
    }

    override fun allocationSize(value: DiscountCodeChoice) = (
            FfiConverterString.allocationSize(value.code) +
            FfiConverterString.allocationSize(value.label) +
            FfiConverterString.allocationSize(value.discountText) +
            FfiConverterBoolean.allocationSize(value.percentOnly)
    )

    override fun write(value: DiscountCodeChoice, buf: ByteBuffer) {
        FfiConverterString.write(value.code, buf)
        FfiConverterString.write(value.label, buf)
        FfiConverterString.write(value.discountText, buf)
        FfiConverterBoolean.write(value.percentOnly, buf)
    }
}
