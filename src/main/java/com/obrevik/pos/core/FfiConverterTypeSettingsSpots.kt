/*
 * Moves a SettingsSpots record through the buffer as three strings, a Boolean and a sequence of
 * SettingsSpot entries, always in that order. allocationSize's total includes the sequence
 * converter's size for the whole spots list.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

object FfiConverterTypeSettingsSpots : FfiConverterRustBuffer<SettingsSpots> {
    override fun read(buf: ByteBuffer): SettingsSpots = SettingsSpots(
        FfiConverterString.read(buf),
        FfiConverterString.read(buf),
        FfiConverterString.read(buf),
        FfiConverterBoolean.read(buf),
        FfiConverterSequenceTypeSettingsSpot.read(buf),
    )

    override fun allocationSize(value: SettingsSpots): ULong = (
            FfiConverterString.allocationSize(value.`title`) +
            FfiConverterString.allocationSize(value.`intro`) +
            FfiConverterString.allocationSize(value.`phone`) +
            FfiConverterBoolean.allocationSize(value.`canSet`) +
            FfiConverterSequenceTypeSettingsSpot.allocationSize(value.`spots`)
    )

    /**
     * write must stay in step with read above, because an extra or reordered field shifts every
     * later read.
     */
    override fun write(value: SettingsSpots, buf: ByteBuffer) {
        FfiConverterString.write(value.`title`, buf)
        FfiConverterString.write(value.`intro`, buf)
        FfiConverterString.write(value.`phone`, buf)
        FfiConverterBoolean.write(value.`canSet`, buf)
        FfiConverterSequenceTypeSettingsSpot.write(value.`spots`, buf)
    }
}
