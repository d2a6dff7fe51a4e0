/*
 * Converts a SettingsFeeText to and from a ByteBuffer as four strings: service, label, state and
 * text.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

object FfiConverterTypeSettingsFeeText: FfiConverterRustBuffer<SettingsFeeText> {
    override fun read(buf: ByteBuffer): SettingsFeeText {
        // All four arguments are strings, so swapping two reads still compiles but puts each value
        // into the wrong field, for example state into label.
        return SettingsFeeText(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: SettingsFeeText) = (
            FfiConverterString.allocationSize(value.service) +
            FfiConverterString.allocationSize(value.label) +
            FfiConverterString.allocationSize(value.state) +
            FfiConverterString.allocationSize(value.text)
    )

    override fun write(value: SettingsFeeText, buf: ByteBuffer) {
            FfiConverterString.write(value.service, buf)
            FfiConverterString.write(value.label, buf)
            FfiConverterString.write(value.state, buf)
            FfiConverterString.write(value.text, buf)
    }
}
