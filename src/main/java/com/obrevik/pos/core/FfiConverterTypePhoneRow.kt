/*
 * Converts a PhoneRow to and from a ByteBuffer as seven fields: the Long phoneId, the model and
 * attested strings, the proven boolean, the linkedAt string, a lastSeenAt string that may be null,
 * and the alerts boolean. allocationSize sums each field's size for the given value, so the total
 * changes with string lengths and with whether lastSeenAt is present.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypePhoneRow : FfiConverterRustBuffer<PhoneRow> {
    override fun read(buf: ByteBuffer): PhoneRow {
        return PhoneRow(
            phoneId = FfiConverterLong.read(buf),
            model = FfiConverterString.read(buf),
            attested = FfiConverterString.read(buf),
            proven = FfiConverterBoolean.read(buf),
            linkedAt = FfiConverterString.read(buf),
            lastSeenAt = FfiConverterOptionalString.read(buf),
            alerts = FfiConverterBoolean.read(buf),
        )
    }

    override fun allocationSize(value: PhoneRow) = (
            FfiConverterLong.allocationSize(value.`phoneId`) +
            FfiConverterString.allocationSize(value.`model`) +
            FfiConverterString.allocationSize(value.`attested`) +
            FfiConverterBoolean.allocationSize(value.`proven`) +
            FfiConverterString.allocationSize(value.`linkedAt`) +
            FfiConverterOptionalString.allocationSize(value.`lastSeenAt`) +
            FfiConverterBoolean.allocationSize(value.`alerts`)
    )

    /**
     * Keep this sequence identical to read. proven and alerts are both booleans, so moving one
     * write would misplace data without any decode error.
     */
    override fun write(value: PhoneRow, buf: ByteBuffer) {
        FfiConverterLong.write(value.`phoneId`, buf)
        FfiConverterString.write(value.`model`, buf)
        FfiConverterString.write(value.`attested`, buf)
        FfiConverterBoolean.write(value.`proven`, buf)
        FfiConverterString.write(value.`linkedAt`, buf)
        FfiConverterOptionalString.write(value.`lastSeenAt`, buf)
        FfiConverterBoolean.write(value.`alerts`, buf)
    }
}
