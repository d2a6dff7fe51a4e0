/*
 * Moves a ShiftCard across a buffer as fourteen values in one fixed order shared by read,
 * allocationSize and write. Most fields are strings. waitsFor and cashupId are optional longs,
 * gcash is an optional WalletClosingLine, wallets is a list of them, and verdict is an optional
 * Verdict. allocationSize totals the sizes of all fields so a buffer can be allocated before write
 * fills it.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeShiftCard: FfiConverterRustBuffer<ShiftCard> {
    override fun read(buf: ByteBuffer): ShiftCard {
        return ShiftCard(
            FfiConverterLong.read(buf),
            FfiConverterString.read(buf),
            FfiConverterOptionalLong.read(buf),
            FfiConverterOptionalLong.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterOptionalTypeWalletClosingLine.read(buf),
            FfiConverterSequenceTypeWalletClosingLine.read(buf),
            FfiConverterOptionalTypeVerdict.read(buf),
        )
    }

    override fun allocationSize(value: ShiftCard) = (
            FfiConverterLong.allocationSize(value.`shift`) +
            FfiConverterString.allocationSize(value.`state`) +
            FfiConverterOptionalLong.allocationSize(value.`waitsFor`) +
            FfiConverterOptionalLong.allocationSize(value.`cashupId`) +
            FfiConverterString.allocationSize(value.`openAmountText`) +
            FfiConverterString.allocationSize(value.`openedAtText`) +
            FfiConverterString.allocationSize(value.`openedBy`) +
            FfiConverterString.allocationSize(value.`expectedText`) +
            FfiConverterString.allocationSize(value.`countedText`) +
            FfiConverterString.allocationSize(value.`closedAtText`) +
            FfiConverterString.allocationSize(value.`closedBy`) +
            FfiConverterOptionalTypeWalletClosingLine.allocationSize(value.`gcash`) +
            FfiConverterSequenceTypeWalletClosingLine.allocationSize(value.`wallets`) +
            FfiConverterOptionalTypeVerdict.allocationSize(value.`verdict`)
    )

    override fun write(value: ShiftCard, buf: ByteBuffer) {
            FfiConverterLong.write(value.`shift`, buf)
            FfiConverterString.write(value.`state`, buf)
            FfiConverterOptionalLong.write(value.`waitsFor`, buf)
            FfiConverterOptionalLong.write(value.`cashupId`, buf)
            FfiConverterString.write(value.`openAmountText`, buf)
            FfiConverterString.write(value.`openedAtText`, buf)
            FfiConverterString.write(value.`openedBy`, buf)
            FfiConverterString.write(value.`expectedText`, buf)
            FfiConverterString.write(value.`countedText`, buf)
            FfiConverterString.write(value.`closedAtText`, buf)
            FfiConverterString.write(value.`closedBy`, buf)
            // gcash holds at most one WalletClosingLine while wallets holds any number, so the two
            // use different converters even though they share an element type.
            FfiConverterOptionalTypeWalletClosingLine.write(value.`gcash`, buf)
            FfiConverterSequenceTypeWalletClosingLine.write(value.`wallets`, buf)
            // verdict is the last field. A new ShiftCard field must go at the same spot in all
            // three methods to keep the later values aligned.
            FfiConverterOptionalTypeVerdict.write(value.`verdict`, buf)
    }
}
