/*
 * Moves a SettingsRow between Kotlin and a ByteBuffer: an optional Long id, five strings and a
 * canArchive flag. Each field goes through its own converter, in one order shared by read,
 * allocationSize and write.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

object FfiConverterTypeSettingsRow : FfiConverterRustBuffer<SettingsRow> {
    /**
     * id comes first through the optional Long converter, so a row with no id still decodes. The
     * five strings follow in the order field, label, name, points, pointsLabel.
     */
    override fun read(buf: ByteBuffer): SettingsRow = SettingsRow(
        FfiConverterOptionalLong.read(buf),
        FfiConverterString.read(buf),
        FfiConverterString.read(buf),
        FfiConverterString.read(buf),
        FfiConverterString.read(buf),
        FfiConverterString.read(buf),
        FfiConverterBoolean.read(buf),
    )

    override fun allocationSize(value: SettingsRow) = (
            FfiConverterOptionalLong.allocationSize(value.id) +
            FfiConverterString.allocationSize(value.field) +
            FfiConverterString.allocationSize(value.label) +
            FfiConverterString.allocationSize(value.name) +
            FfiConverterString.allocationSize(value.points) +
            FfiConverterString.allocationSize(value.pointsLabel) +
            FfiConverterBoolean.allocationSize(value.canArchive)
    )

    /**
     * points is written as a string rather than a number, so any formatting it holds passes
     * through unchanged.
     */
    override fun write(value: SettingsRow, buf: ByteBuffer) {
        FfiConverterOptionalLong.write(value.id, buf)
        FfiConverterString.write(value.field, buf)
        FfiConverterString.write(value.label, buf)
        FfiConverterString.write(value.name, buf)
        FfiConverterString.write(value.points, buf)
        FfiConverterString.write(value.pointsLabel, buf)
        FfiConverterBoolean.write(value.canArchive, buf)
    }
}
