/*
 * Converts SettingsTabName, three strings (id, name, title), to and from a byte buffer, and read,
 * allocationSize and write all use that same order.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

object FfiConverterTypeSettingsTabName : FfiConverterRustBuffer<SettingsTabName> {
    /**
     * Because all three fields are Strings, a reordered read would still compile but mix up the
     * values.
     */
    override fun read(buf: ByteBuffer): SettingsTabName = SettingsTabName(
        FfiConverterString.read(buf),
        FfiConverterString.read(buf),
        FfiConverterString.read(buf),
    )

    override fun allocationSize(value: SettingsTabName): ULong = (
            FfiConverterString.allocationSize(value.`id`) +
            FfiConverterString.allocationSize(value.`name`) +
            FfiConverterString.allocationSize(value.`title`)
    )

    override fun write(value: SettingsTabName, buf: ByteBuffer) {
        FfiConverterString.write(value.`id`, buf)
        FfiConverterString.write(value.`name`, buf)
        FfiConverterString.write(value.`title`, buf)
    }
}
