/*
 * Moves a SettingsRowPost across a ByteBuffer as three consecutive fields: an optional id, then
 * name, then points. read, write and allocationSize must all visit the fields in this same order,
 * or decoding will misalign every later field.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

object FfiConverterTypeSettingsRowPost : FfiConverterRustBuffer<SettingsRowPost> {
    override fun read(buf: ByteBuffer) = SettingsRowPost(
        FfiConverterOptionalLong.read(buf),
        FfiConverterString.read(buf),
        FfiConverterString.read(buf),
    )

    override fun allocationSize(value: SettingsRowPost) = (
            FfiConverterOptionalLong.allocationSize(value.`id`) +
            FfiConverterString.allocationSize(value.`name`) +
            FfiConverterString.allocationSize(value.`points`)
    )

    override fun write(value: SettingsRowPost, buf: ByteBuffer) {
        FfiConverterOptionalLong.write(value.`id`, buf)
        FfiConverterString.write(value.`name`, buf)
        FfiConverterString.write(value.`points`, buf)
    }
}
