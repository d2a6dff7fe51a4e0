/*
 * Encodes and decodes one CashupListRow in a ByteBuffer as a flat run of its seventeen fields,
 * each passed to its own type's converter, with no header written here. read, allocationSize and
 * write walk the fields in one shared order, and that order is the whole layout. A change to any
 * one of them must therefore be made in all three.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

object FfiConverterTypeCashupListRow : FfiConverterRustBuffer<CashupListRow> {
    override fun read(buf: ByteBuffer): CashupListRow {
        // Constructor arguments are positional: the first read fills cashupId and the last fills
        // change, matching write from top to bottom.
        return CashupListRow(
            FfiConverterLong.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterTypeVerdict.read(buf),
            FfiConverterOptionalTypeVerdict.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
        )
    }

    /**
     * Sums the seventeen per-field sizes in the same order that read and write use. No extra bytes
     * are counted for a tag or header.
     */
    override fun allocationSize(value: CashupListRow): ULong =
        (
            FfiConverterLong.allocationSize(value.`cashupId`)
                + FfiConverterString.allocationSize(value.`openDateText`)
                + FfiConverterString.allocationSize(value.`openedBy`)
                + FfiConverterString.allocationSize(value.`openAmountText`)
                + FfiConverterString.allocationSize(value.`transferText`)
                + FfiConverterBoolean.allocationSize(value.`open`)
                + FfiConverterString.allocationSize(value.`closeDateText`)
                + FfiConverterString.allocationSize(value.`closedBy`)
                + FfiConverterString.allocationSize(value.`closedAmountText`)
                + FfiConverterTypeVerdict.allocationSize(value.`verdict`)
                + FfiConverterOptionalTypeVerdict.allocationSize(value.`walletVerdict`)
                + FfiConverterBoolean.allocationSize(value.`note`)
                + FfiConverterString.allocationSize(value.`dueText`)
                + FfiConverterString.allocationSize(value.`cardText`)
                + FfiConverterString.allocationSize(value.`checkText`)
                + FfiConverterString.allocationSize(value.`totalText`)
                + FfiConverterString.allocationSize(value.`change`)
        )

    override fun write(value: CashupListRow, buf: ByteBuffer) {
        FfiConverterLong.write(value.`cashupId`, buf)
        FfiConverterString.write(value.`openDateText`, buf)
        FfiConverterString.write(value.`openedBy`, buf)
        FfiConverterString.write(value.`openAmountText`, buf)
        FfiConverterString.write(value.`transferText`, buf)
        FfiConverterBoolean.write(value.`open`, buf)
        FfiConverterString.write(value.`closeDateText`, buf)
        FfiConverterString.write(value.`closedBy`, buf)
        FfiConverterString.write(value.`closedAmountText`, buf)
        // verdict goes through the plain converter and walletVerdict through the optional one, so
        // walletVerdict is the only one of the two that may be null.
        FfiConverterTypeVerdict.write(value.`verdict`, buf)
        FfiConverterOptionalTypeVerdict.write(value.`walletVerdict`, buf)
        FfiConverterBoolean.write(value.`note`, buf)
        // The last five fields are all strings, so only these lines keep them in order. Writing
        // cardText before dueText here without the same change in read would give each field the
        // other's text, with no decoding error.
        FfiConverterString.write(value.`dueText`, buf)
        FfiConverterString.write(value.`cardText`, buf)
        FfiConverterString.write(value.`checkText`, buf)
        FfiConverterString.write(value.`totalText`, buf)
        FfiConverterString.write(value.`change`, buf)
    }
}
