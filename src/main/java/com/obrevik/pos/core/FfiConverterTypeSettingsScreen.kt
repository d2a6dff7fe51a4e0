/*
 * Serializes a SettingsScreen into a ByteBuffer and reads it back as a title, two lists of
 * SettingsTabName (tabs, then systemTabs), then the superUser, onlineOnly and readOnly flags.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

object FfiConverterTypeSettingsScreen : FfiConverterRustBuffer<SettingsScreen> {
    /**
     * Both lists use the same converter, so the first sequence read becomes tabs and the second
     * systemTabs; swapping them here or in write would silently exchange the two lists.
     */
    override fun read(buf: ByteBuffer) = SettingsScreen(
        FfiConverterString.read(buf),
        FfiConverterSequenceTypeSettingsTabName.read(buf),
        FfiConverterSequenceTypeSettingsTabName.read(buf),
        FfiConverterBoolean.read(buf),
        FfiConverterBoolean.read(buf),
        FfiConverterBoolean.read(buf),
    )

    override fun allocationSize(value: SettingsScreen) = (
            FfiConverterString.allocationSize(value.`title`) +
            FfiConverterSequenceTypeSettingsTabName.allocationSize(value.`tabs`) +
            FfiConverterSequenceTypeSettingsTabName.allocationSize(value.`systemTabs`) +
            FfiConverterBoolean.allocationSize(value.`superUser`) +
            FfiConverterBoolean.allocationSize(value.`onlineOnly`) +
            FfiConverterBoolean.allocationSize(value.`readOnly`)
    )

    override fun write(value: SettingsScreen, buf: ByteBuffer) {
        FfiConverterString.write(value.`title`, buf)
        FfiConverterSequenceTypeSettingsTabName.write(value.`tabs`, buf)
        FfiConverterSequenceTypeSettingsTabName.write(value.`systemTabs`, buf)
        // The three booleans are likewise told apart only by their position.
        FfiConverterBoolean.write(value.`superUser`, buf)
        FfiConverterBoolean.write(value.`onlineOnly`, buf)
        FfiConverterBoolean.write(value.`readOnly`, buf)
    }
}
