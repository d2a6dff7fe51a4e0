/*
 * Copies a SettingsArchived to and from a ByteBuffer in a fixed, untagged order: a long, two
 * strings, a boolean, then two more strings. read, write and allocationSize must agree on that
 * order, because the buffer carries no field markers.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeSettingsArchived: FfiConverterRustBuffer<SettingsArchived> {
    override fun read(buf: ByteBuffer): SettingsArchived {
        return SettingsArchived(
            locationId = FfiConverterLong.read(buf),
            name = FfiConverterString.read(buf),
            note = FfiConverterString.read(buf),
            canRestore = FfiConverterBoolean.read(buf),
            restore = FfiConverterString.read(buf),
            restoreConfirm = FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: SettingsArchived) = (
            FfiConverterLong.allocationSize(value.locationId) +
            FfiConverterString.allocationSize(value.name) +
            FfiConverterString.allocationSize(value.note) +
            FfiConverterBoolean.allocationSize(value.canRestore) +
            FfiConverterString.allocationSize(value.restore) +
            FfiConverterString.allocationSize(value.restoreConfirm)
    )

    override fun write(value: SettingsArchived, buf: ByteBuffer) {
            FfiConverterLong.write(value.locationId, buf)
            FfiConverterString.write(value.name, buf)
            FfiConverterString.write(value.note, buf)
            // canRestore sits between strings, so writing it out of place would shift restore and
            // restoreConfirm and misread them.
            FfiConverterBoolean.write(value.canRestore, buf)
            FfiConverterString.write(value.restore, buf)
            FfiConverterString.write(value.restoreConfirm, buf)
    }
}
