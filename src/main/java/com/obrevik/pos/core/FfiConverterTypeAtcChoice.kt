/*
 * Encodes an AtcChoice as four strings in a fixed order: code, rate text, kind key, payee key.
 * read rebuilds the record from the same sequence, and allocationSize sums the four string sizes.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

object FfiConverterTypeAtcChoice: FfiConverterRustBuffer<AtcChoice> {
    override fun read(buf: ByteBuffer): AtcChoice {
        return AtcChoice(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: AtcChoice) = (
            FfiConverterString.allocationSize(value.code) +
            FfiConverterString.allocationSize(value.rateText) +
            FfiConverterString.allocationSize(value.kindKey) +
            FfiConverterString.allocationSize(value.payeeKey)
    )

    /**
     * Emit order must match the positional reads in read, since all four fields share one string
     * type and a mix-up would not be caught by the compiler.
     */
    override fun write(value: AtcChoice, buf: ByteBuffer) {
        FfiConverterString.write(value.code, buf)
        FfiConverterString.write(value.rateText, buf)
        FfiConverterString.write(value.kindKey, buf)
        FfiConverterString.write(value.payeeKey, buf)
    }
}
