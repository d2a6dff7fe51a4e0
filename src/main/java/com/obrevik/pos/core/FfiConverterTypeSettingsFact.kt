/*
 * Converts a SettingsFact to and from a ByteBuffer as label, value and then the missing boolean,
 * read and written in that same order.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

object FfiConverterTypeSettingsFact: FfiConverterRustBuffer<SettingsFact> {
    override fun read(buf: ByteBuffer): SettingsFact {
        return SettingsFact(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterBoolean.read(buf),
        )
    }

    /**
     * The total is just the sum of the three field sizes, so it must change whenever write gains
     * or loses a field.
     */
    override fun allocationSize(value: SettingsFact) = (
            FfiConverterString.allocationSize(value.label) +
            FfiConverterString.allocationSize(value.value) +
            FfiConverterBoolean.allocationSize(value.missing)
    )

    override fun write(value: SettingsFact, buf: ByteBuffer) {
            FfiConverterString.write(value.label, buf)
            FfiConverterString.write(value.value, buf)
            FfiConverterBoolean.write(value.missing, buf)
    }
}
