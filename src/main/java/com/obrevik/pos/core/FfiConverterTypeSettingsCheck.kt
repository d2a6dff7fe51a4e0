/*
 * Copies a SettingsCheck to and from a ByteBuffer in a fixed order with no tags. All seven fields
 * are required strings except fields, which is a list of strings. read, write and allocationSize
 * list the properties identically, so the layout is defined by position alone.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeSettingsCheck: FfiConverterRustBuffer<SettingsCheck> {
    override fun read(buf: ByteBuffer): SettingsCheck {
        // Arguments are read in source order, so id comes first and goLabel last. Reordering these
        // lines changes the layout this method expects.
        return SettingsCheck(
            id = FfiConverterString.read(buf),
            level = FfiConverterString.read(buf),
            message = FfiConverterString.read(buf),
            fields = FfiConverterSequenceString.read(buf),
            go = FfiConverterString.read(buf),
            target = FfiConverterString.read(buf),
            goLabel = FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: SettingsCheck) = (
            FfiConverterString.allocationSize(value.id) +
            FfiConverterString.allocationSize(value.level) +
            FfiConverterString.allocationSize(value.message) +
            FfiConverterSequenceString.allocationSize(value.fields) +
            FfiConverterString.allocationSize(value.go) +
            FfiConverterString.allocationSize(value.target) +
            FfiConverterString.allocationSize(value.goLabel)
    )

    /**
     * Same order as read. fields is the only variable-count value, and go, target and goLabel
     * follow it.
     */
    override fun write(value: SettingsCheck, buf: ByteBuffer) {
            FfiConverterString.write(value.id, buf)
            FfiConverterString.write(value.level, buf)
            FfiConverterString.write(value.message, buf)
            FfiConverterSequenceString.write(value.fields, buf)
            FfiConverterString.write(value.go, buf)
            FfiConverterString.write(value.target, buf)
            FfiConverterString.write(value.goLabel, buf)
    }
}
