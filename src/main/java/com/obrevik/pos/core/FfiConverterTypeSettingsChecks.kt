/*
 * Copies a SettingsChecks summary to and from a ByteBuffer: two booleans, two strings, then a list
 * of SettingsCheck entries. The buffer has no tags, so read, write and allocationSize must keep
 * the same field order.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeSettingsChecks: FfiConverterRustBuffer<SettingsChecks> {
    override fun read(buf: ByteBuffer): SettingsChecks {
        // The two booleans come first and must be read in this order, because nothing in the
        // buffer tells badge apart from ok.
        return SettingsChecks(
            badge = FfiConverterBoolean.read(buf),
            ok = FfiConverterBoolean.read(buf),
            title = FfiConverterString.read(buf),
            text = FfiConverterString.read(buf),
            items = FfiConverterSequenceTypeSettingsCheck.read(buf),
        )
    }

    override fun allocationSize(value: SettingsChecks) = (
            FfiConverterBoolean.allocationSize(value.badge) +
            FfiConverterBoolean.allocationSize(value.ok) +
            FfiConverterString.allocationSize(value.title) +
            FfiConverterString.allocationSize(value.text) +
            FfiConverterSequenceTypeSettingsCheck.allocationSize(value.items)
    )

    override fun write(value: SettingsChecks, buf: ByteBuffer) {
            FfiConverterBoolean.write(value.badge, buf)
            FfiConverterBoolean.write(value.ok, buf)
            FfiConverterString.write(value.title, buf)
            FfiConverterString.write(value.text, buf)
            // items is written last, so its variable length never shifts another field of this
            // record. An empty list still goes through the sequence converter.
            FfiConverterSequenceTypeSettingsCheck.write(value.items, buf)
    }
}
