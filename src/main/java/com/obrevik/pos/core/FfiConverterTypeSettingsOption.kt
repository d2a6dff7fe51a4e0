/*
 * Encodes a SettingsOption as its value string followed by its label string and decodes it in the
 * same order. allocationSize adds the two string sizes so a buffer can be sized before write.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

object FfiConverterTypeSettingsOption : FfiConverterRustBuffer<SettingsOption> {
    override fun read(buf: ByteBuffer): SettingsOption = SettingsOption(
        FfiConverterString.read(buf),
        FfiConverterString.read(buf),
    )

    override fun allocationSize(value: SettingsOption) = (
            FfiConverterString.allocationSize(value.value) +
            FfiConverterString.allocationSize(value.label)
    )

    override fun write(value: SettingsOption, buf: ByteBuffer) {
        FfiConverterString.write(value.value, buf)
        FfiConverterString.write(value.label, buf)
    }
}
