/*
 * Turns a DeviceRow into bytes and back for the UniFFI buffer. allocationSize adds up the byte
 * size of each of its fifteen fields so the buffer can be sized, write then puts the fields in one
 * fixed order, and read takes them out in that same order to rebuild the row. The three methods
 * share no state. They only agree on the field order and on which per-type converter each field
 * uses.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeDeviceRow: FfiConverterRustBuffer<DeviceRow> {
    /**
     * Fields are read by position and passed to the DeviceRow constructor in that order, so the
     * constructor's parameter order must equal the write order. If two String fields such as name
     * and platform were swapped, nothing would fail; their values would just be exchanged.
     */
    override fun read(buf: ByteBuffer): DeviceRow {
        return DeviceRow(
            FfiConverterLong.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterOptionalTypeDeviceProblem.read(buf),
        )
    }

    /**
     * Each term must use the same converter as the matching write call, since this sum sizes the
     * buffer that write fills.
     */
    override fun allocationSize(value: DeviceRow) = (
            FfiConverterLong.allocationSize(value.deviceId) +
            FfiConverterString.allocationSize(value.name) +
            FfiConverterString.allocationSize(value.platform) +
            FfiConverterString.allocationSize(value.platformKey) +
            FfiConverterString.allocationSize(value.appVersion) +
            FfiConverterString.allocationSize(value.keyStore) +
            FfiConverterString.allocationSize(value.keyKey) +
            FfiConverterString.allocationSize(value.pairedAt) +
            FfiConverterString.allocationSize(value.pairedBy) +
            FfiConverterOptionalString.allocationSize(value.syncedAt) +
            FfiConverterBoolean.allocationSize(value.stale) +
            FfiConverterOptionalString.allocationSize(value.revokedAt) +
            FfiConverterLong.allocationSize(value.checked) +
            FfiConverterLong.allocationSize(value.mismatches) +
            FfiConverterOptionalTypeDeviceProblem.allocationSize(value.problem)
    )

    override fun write(value: DeviceRow, buf: ByteBuffer) {
        FfiConverterLong.write(value.deviceId, buf)
        FfiConverterString.write(value.name, buf)
        FfiConverterString.write(value.platform, buf)
        FfiConverterString.write(value.platformKey, buf)
        FfiConverterString.write(value.appVersion, buf)
        FfiConverterString.write(value.keyStore, buf)
        FfiConverterString.write(value.keyKey, buf)
        FfiConverterString.write(value.pairedAt, buf)
        FfiConverterString.write(value.pairedBy, buf)
        FfiConverterOptionalString.write(value.syncedAt, buf)
        FfiConverterBoolean.write(value.stale, buf)
        FfiConverterOptionalString.write(value.revokedAt, buf)
        FfiConverterLong.write(value.checked, buf)
        FfiConverterLong.write(value.mismatches, buf)
        FfiConverterOptionalTypeDeviceProblem.write(value.problem, buf)
    }
}
