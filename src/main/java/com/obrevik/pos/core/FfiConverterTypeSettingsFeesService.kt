/*
 * Converts a SettingsFeesService to and from a ByteBuffer as fourteen strings in a fixed order,
 * from service through minimumError. Values such as percent and minimum travel as strings rather
 * than numbers, so this converter does no parsing or range checks on them. The three methods list
 * the fields in the same order, and adding or removing a field means changing all three together
 * and keeping the constructor's parameter order in step.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

object FfiConverterTypeSettingsFeesService: FfiConverterRustBuffer<SettingsFeesService> {
    override fun read(buf: ByteBuffer): SettingsFeesService {
        // Because all fourteen arguments are strings, the compiler cannot catch a misordered read;
        // swapping two lines would move, for example, the percent value into percentLabel without
        // any error.
        return SettingsFeesService(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
        )
    }

    /**
     * The size is the plain sum of the fourteen string sizes, with no extra bytes for the record,
     * so it stays correct only while it lists the same fields that write does.
     */
    override fun allocationSize(value: SettingsFeesService) = (
            FfiConverterString.allocationSize(value.service) +
            FfiConverterString.allocationSize(value.label) +
            FfiConverterString.allocationSize(value.mode) +
            FfiConverterString.allocationSize(value.stepsNote) +
            FfiConverterString.allocationSize(value.percentKey) +
            FfiConverterString.allocationSize(value.percent) +
            FfiConverterString.allocationSize(value.percentLabel) +
            FfiConverterString.allocationSize(value.minimumKey) +
            FfiConverterString.allocationSize(value.minimum) +
            FfiConverterString.allocationSize(value.minimumLabel) +
            FfiConverterString.allocationSize(value.percentOf) +
            FfiConverterString.allocationSize(value.help) +
            FfiConverterString.allocationSize(value.percentError) +
            FfiConverterString.allocationSize(value.minimumError)
    )

    /**
     * This order must mirror the read list above exactly, because read takes the strings back in
     * the order they were written.
     */
    override fun write(value: SettingsFeesService, buf: ByteBuffer) {
            FfiConverterString.write(value.service, buf)
            FfiConverterString.write(value.label, buf)
            FfiConverterString.write(value.mode, buf)
            FfiConverterString.write(value.stepsNote, buf)
            FfiConverterString.write(value.percentKey, buf)
            FfiConverterString.write(value.percent, buf)
            FfiConverterString.write(value.percentLabel, buf)
            FfiConverterString.write(value.minimumKey, buf)
            FfiConverterString.write(value.minimum, buf)
            FfiConverterString.write(value.minimumLabel, buf)
            FfiConverterString.write(value.percentOf, buf)
            FfiConverterString.write(value.help, buf)
            FfiConverterString.write(value.percentError, buf)
            FfiConverterString.write(value.minimumError, buf)
    }
}
