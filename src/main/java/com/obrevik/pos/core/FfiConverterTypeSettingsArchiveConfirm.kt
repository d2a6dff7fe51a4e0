/*
 * Copies a SettingsArchiveConfirm to and from a ByteBuffer in a fixed, untagged field order. The
 * record has a long id, several strings and one list of strings. read, write and allocationSize
 * each walk the same six fields, so a change to one of them must be made in all three.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeSettingsArchiveConfirm: FfiConverterRustBuffer<SettingsArchiveConfirm> {
    override fun read(buf: ByteBuffer): SettingsArchiveConfirm {
        return SettingsArchiveConfirm(
            locationId = FfiConverterLong.read(buf),
            title = FfiConverterString.read(buf),
            text = FfiConverterString.read(buf),
            points = FfiConverterSequenceString.read(buf),
            cancel = FfiConverterString.read(buf),
            go = FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: SettingsArchiveConfirm) = (
            FfiConverterLong.allocationSize(value.locationId) +
            FfiConverterString.allocationSize(value.title) +
            FfiConverterString.allocationSize(value.text) +
            FfiConverterSequenceString.allocationSize(value.points) +
            FfiConverterString.allocationSize(value.cancel) +
            FfiConverterString.allocationSize(value.go)
    )

    override fun write(value: SettingsArchiveConfirm, buf: ByteBuffer) {
            FfiConverterLong.write(value.locationId, buf)
            FfiConverterString.write(value.title, buf)
            FfiConverterString.write(value.text, buf)
            // points goes through the sequence converter, so its size varies with the number of
            // elements and their lengths. Every field after it is found only by reading past the
            // whole list.
            FfiConverterSequenceString.write(value.points, buf)
            FfiConverterString.write(value.cancel, buf)
            FfiConverterString.write(value.go, buf)
    }
}
