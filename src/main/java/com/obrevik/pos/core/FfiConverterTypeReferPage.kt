/*
 * Converts the ReferPage value, a record of fourteen fields, to and from a buffer. Each field goes
 * through its own converter, and the nested values, such as the level list, the optional next
 * step, the totals and the referral list, are handed to their own converters, which read and write
 * their inner fields in turn. read, write and allocationSize walk the fields in one shared order,
 * since the encoding has no tags and each read picks up where the previous one stopped.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * FfiConverter for the [ReferPage] value object.
 */
object FfiConverterTypeReferPage: FfiConverterRustBuffer<ReferPage> {
    override fun read(buf: ByteBuffer): ReferPage {
        // Four of the first five values are optional strings, with the required amount string in
        // fourth place. A read that falls out of step here would shift every later field onto the
        // wrong bytes, rather than failing at that field.
        return ReferPage(
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterSequenceTypeReferLevel.read(buf),
            FfiConverterTypePageMessage.read(buf),
            FfiConverterOptionalTypeReferNext.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterTypeReferTotals.read(buf),
            FfiConverterSequenceTypeReferral.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterBoolean.read(buf),
        )
    }

    /**
     * The total is the sum of each field's size, listed one for one with the fields that write
     * emits, so any field added to write must also be added here.
     */
    override fun allocationSize(value: ReferPage) = (
            FfiConverterOptionalString.allocationSize(value.link)
            + FfiConverterOptionalString.allocationSize(value.code)
            + FfiConverterOptionalString.allocationSize(value.facebook)
            + FfiConverterString.allocationSize(value.amount)
            + FfiConverterOptionalString.allocationSize(value.level)
            + FfiConverterSequenceTypeReferLevel.allocationSize(value.levels)
            + FfiConverterTypePageMessage.allocationSize(value.nextLine)
            + FfiConverterOptionalTypeReferNext.allocationSize(value.next)
            + FfiConverterLong.allocationSize(value.counted)
            + FfiConverterTypeReferTotals.allocationSize(value.totals)
            + FfiConverterSequenceTypeReferral.allocationSize(value.referrals)
            + FfiConverterString.allocationSize(value.gcashName)
            + FfiConverterString.allocationSize(value.gcashNumber)
            + FfiConverterBoolean.allocationSize(value.demo)
    )

    override fun write(value: ReferPage, buf: ByteBuffer) {
            FfiConverterOptionalString.write(value.link, buf)
            FfiConverterOptionalString.write(value.code, buf)
            FfiConverterOptionalString.write(value.facebook, buf)
            FfiConverterString.write(value.amount, buf)
            FfiConverterOptionalString.write(value.level, buf)
            FfiConverterSequenceTypeReferLevel.write(value.levels, buf)
            FfiConverterTypePageMessage.write(value.nextLine, buf)
            FfiConverterOptionalTypeReferNext.write(value.next, buf)
            FfiConverterLong.write(value.counted, buf)
            FfiConverterTypeReferTotals.write(value.totals, buf)
            FfiConverterSequenceTypeReferral.write(value.referrals, buf)
            FfiConverterString.write(value.gcashName, buf)
            FfiConverterString.write(value.gcashNumber, buf)
            FfiConverterBoolean.write(value.demo, buf)
    }
}
