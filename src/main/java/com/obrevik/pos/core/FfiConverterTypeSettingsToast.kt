/*
 * Converts SettingsToast, two strings with kind first and then message, to and from a byte buffer.
 * read must consume them in the order write emits them.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

object FfiConverterTypeSettingsToast : FfiConverterRustBuffer<SettingsToast> {
    override fun read(buf: ByteBuffer): SettingsToast = SettingsToast(
        FfiConverterString.read(buf),
        FfiConverterString.read(buf),
    )

    override fun allocationSize(value: SettingsToast): ULong = (
            FfiConverterString.allocationSize(value.`kind`) +
            FfiConverterString.allocationSize(value.`message`)
    )

    override fun write(value: SettingsToast, buf: ByteBuffer) {
        FfiConverterString.write(value.`kind`, buf)
        FfiConverterString.write(value.`message`, buf)
    }
}
