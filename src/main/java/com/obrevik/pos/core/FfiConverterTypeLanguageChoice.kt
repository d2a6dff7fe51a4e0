/*
 * Moves a LanguageChoice through a byte buffer as three Strings in a fixed order (value, text,
 * labelKey), and allocationSize adds up the three sizes so a buffer can be sized before write.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeLanguageChoice: FfiConverterRustBuffer<LanguageChoice> {
    override fun read(buf: ByteBuffer): LanguageChoice {
        return LanguageChoice(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: LanguageChoice) = (
            FfiConverterString.allocationSize(value.value) +
            FfiConverterString.allocationSize(value.text) +
            FfiConverterString.allocationSize(value.labelKey)
    )

    /**
     * Reordering these writes without matching read would silently swap the three fields, since
     * all have the same type.
     */
    override fun write(value: LanguageChoice, buf: ByteBuffer) {
            FfiConverterString.write(value.value, buf)
            FfiConverterString.write(value.text, buf)
            FfiConverterString.write(value.labelKey, buf)
    }
}
