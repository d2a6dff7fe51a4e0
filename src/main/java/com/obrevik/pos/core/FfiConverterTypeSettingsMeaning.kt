/*
 * Reads and writes a SettingsMeaning as two consecutive strings, label then meaning. Because both
 * are strings, reversing the order in only one method would not fail and would instead swap the
 * two values.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

object FfiConverterTypeSettingsMeaning : FfiConverterRustBuffer<SettingsMeaning> {
    override fun read(buf: ByteBuffer): SettingsMeaning = SettingsMeaning(
        FfiConverterString.read(buf),
        FfiConverterString.read(buf),
    )

    override fun allocationSize(value: SettingsMeaning) = (
            FfiConverterString.allocationSize(value.label) +
            FfiConverterString.allocationSize(value.meaning)
    )

    override fun write(value: SettingsMeaning, buf: ByteBuffer) {
        FfiConverterString.write(value.label, buf)
        FfiConverterString.write(value.meaning, buf)
    }
}
