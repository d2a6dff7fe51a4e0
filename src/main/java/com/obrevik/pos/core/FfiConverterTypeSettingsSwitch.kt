/*
 * Reads and writes a SettingsSwitch record of sixteen fields: thirteen strings, two Booleans and
 * one string sequence. read, allocationSize and write each walk the fields in the same order. read
 * hands its results to the constructor by position, so the three methods must be edited together.
 * allocationSize returns the sum of each field's own size, and write then emits the fields one
 * after another in that order.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

object FfiConverterTypeSettingsSwitch : FfiConverterRustBuffer<SettingsSwitch> {
    /**
     * The two Boolean reads sit in positions five and seven, on and canChange in write's order.
     * The only sequence read is tenth, whenOn, and every other argument is a String, so a swap
     * between two string positions would go unnoticed by the compiler.
     */
    override fun read(buf: ByteBuffer): SettingsSwitch = SettingsSwitch(
        FfiConverterString.read(buf),
        FfiConverterString.read(buf),
        FfiConverterString.read(buf),
        FfiConverterString.read(buf),
        FfiConverterBoolean.read(buf),
        FfiConverterString.read(buf),
        FfiConverterBoolean.read(buf),
        FfiConverterString.read(buf),
        FfiConverterString.read(buf),
        FfiConverterSequenceString.read(buf),
        FfiConverterString.read(buf),
        FfiConverterString.read(buf),
        FfiConverterString.read(buf),
        FfiConverterString.read(buf),
        FfiConverterString.read(buf),
        FfiConverterString.read(buf),
    )

    /**
     * The sum has one term per field that write emits below, sixteen in all. Leaving one out would
     * make the computed size smaller than what write actually puts into the buffer.
     */
    override fun allocationSize(value: SettingsSwitch): ULong = (
            FfiConverterString.allocationSize(value.`key`) +
            FfiConverterString.allocationSize(value.`title`) +
            FfiConverterString.allocationSize(value.`lead`) +
            FfiConverterString.allocationSize(value.`label`) +
            FfiConverterBoolean.allocationSize(value.`on`) +
            FfiConverterString.allocationSize(value.`state`) +
            FfiConverterBoolean.allocationSize(value.`canChange`) +
            FfiConverterString.allocationSize(value.`viewing`) +
            FfiConverterString.allocationSize(value.`whenOnTitle`) +
            FfiConverterSequenceString.allocationSize(value.`whenOn`) +
            FfiConverterString.allocationSize(value.`whenOffTitle`) +
            FfiConverterString.allocationSize(value.`whenOff`) +
            FfiConverterString.allocationSize(value.`kept`) +
            FfiConverterString.allocationSize(value.`who`) +
            FfiConverterString.allocationSize(value.`next`) +
            FfiConverterString.allocationSize(value.`nextButton`)
    )

    override fun write(value: SettingsSwitch, buf: ByteBuffer) {
        FfiConverterString.write(value.`key`, buf)
        FfiConverterString.write(value.`title`, buf)
        FfiConverterString.write(value.`lead`, buf)
        FfiConverterString.write(value.`label`, buf)
        FfiConverterBoolean.write(value.`on`, buf)
        FfiConverterString.write(value.`state`, buf)
        FfiConverterBoolean.write(value.`canChange`, buf)
        FfiConverterString.write(value.`viewing`, buf)
        FfiConverterString.write(value.`whenOnTitle`, buf)
        FfiConverterSequenceString.write(value.`whenOn`, buf)
        FfiConverterString.write(value.`whenOffTitle`, buf)
        FfiConverterString.write(value.`whenOff`, buf)
        FfiConverterString.write(value.`kept`, buf)
        FfiConverterString.write(value.`who`, buf)
        FfiConverterString.write(value.`next`, buf)
        FfiConverterString.write(value.`nextButton`, buf)
    }
}
