/*
 * Converts a SyncStatus to and from a byte buffer as ten fields in a fixed order: a Boolean, three
 * Longs, three optional Longs, another Boolean, a Long and a String. read passes the decoded
 * values positionally to the constructor, so read, allocationSize and write must keep the same
 * field order.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeSyncStatus : FfiConverterRustBuffer<SyncStatus> {
    /**
     * The three adjacent Longs share a type, and so do the three adjacent optional Longs. Swapping
     * two of them here would compile but mix up their values.
     */
    override fun read(buf: ByteBuffer): SyncStatus =
        SyncStatus(
            FfiConverterBoolean.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterOptionalLong.read(buf),
            FfiConverterOptionalLong.read(buf),
            FfiConverterOptionalLong.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterString.read(buf),
        )

    override fun allocationSize(
        value: SyncStatus,
    ): ULong =
        (
            FfiConverterBoolean.allocationSize(value.`paired`)
            + FfiConverterLong.allocationSize(value.`deviceId`)
            + FfiConverterLong.allocationSize(value.`unsent`)
            + FfiConverterLong.allocationSize(value.`unsentSales`)
            + FfiConverterOptionalLong.allocationSize(value.`lastPushAt`)
            + FfiConverterOptionalLong.allocationSize(value.`lastPullAt`)
            + FfiConverterOptionalLong.allocationSize(value.`lastSyncedAt`)
            + FfiConverterBoolean.allocationSize(value.`stale`)
            + FfiConverterLong.allocationSize(value.`cursor`)
            + FfiConverterString.allocationSize(value.`problem`)
        )

    override fun write(
        value: SyncStatus,
        buf: ByteBuffer,
    ) {
        FfiConverterBoolean.write(value.`paired`, buf)
        FfiConverterLong.write(value.`deviceId`, buf)
        FfiConverterLong.write(value.`unsent`, buf)
        FfiConverterLong.write(value.`unsentSales`, buf)
        FfiConverterOptionalLong.write(value.`lastPushAt`, buf)
        FfiConverterOptionalLong.write(value.`lastPullAt`, buf)
        FfiConverterOptionalLong.write(value.`lastSyncedAt`, buf)
        FfiConverterBoolean.write(value.`stale`, buf)
        FfiConverterLong.write(value.`cursor`, buf)
        // problem is a plain String rather than an optional one, so it is always present as the
        // last field of the encoding.
        FfiConverterString.write(value.`problem`, buf)
    }
}
