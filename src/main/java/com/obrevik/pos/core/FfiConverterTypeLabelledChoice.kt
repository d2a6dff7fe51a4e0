/*
 * Serializes a LabelledChoice into a byte buffer and back as two consecutive Strings, value then
 * labelKey, with allocationSize summing their sizes.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeLabelledChoice: FfiConverterRustBuffer<LabelledChoice> {
    /**
     * Both fields are Strings, so only their position tells value from labelKey.
     */
    override fun read(buf: ByteBuffer): LabelledChoice {
        return LabelledChoice(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: LabelledChoice) = (
            FfiConverterString.allocationSize(value.value) +
            FfiConverterString.allocationSize(value.labelKey)
    )

    override fun write(value: LabelledChoice, buf: ByteBuffer) {
            FfiConverterString.write(value.value, buf)
            FfiConverterString.write(value.labelKey, buf)
    }
}
