/*
 * Writes a SettingsSection to a ByteBuffer and reads it back as id, title, intro, the advanced
 * flag and a sequence of SettingsItem. allocationSize sums the size of each field's encoding so
 * the caller can size the buffer before write fills it.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

object FfiConverterTypeSettingsSection : FfiConverterRustBuffer<SettingsSection> {
    override fun read(buf: ByteBuffer) = SettingsSection(
        FfiConverterString.read(buf),
        FfiConverterString.read(buf),
        FfiConverterString.read(buf),
        FfiConverterBoolean.read(buf),
        FfiConverterSequenceTypeSettingsItem.read(buf),
    )

    /**
     * Each field is counted once, mirroring write, so the total matches the bytes written.
     */
    override fun allocationSize(value: SettingsSection) = (
            FfiConverterString.allocationSize(value.`id`) +
            FfiConverterString.allocationSize(value.`title`) +
            FfiConverterString.allocationSize(value.`intro`) +
            FfiConverterBoolean.allocationSize(value.`advanced`) +
            FfiConverterSequenceTypeSettingsItem.allocationSize(value.`items`)
    )

    override fun write(value: SettingsSection, buf: ByteBuffer) {
        FfiConverterString.write(value.`id`, buf)
        FfiConverterString.write(value.`title`, buf)
        FfiConverterString.write(value.`intro`, buf)
        FfiConverterBoolean.write(value.`advanced`, buf)
        FfiConverterSequenceTypeSettingsItem.write(value.`items`, buf)
    }
}
