/*
 * Encodes a CashCard as eight fields in a fixed order and decodes it back, with allocationSize
 * giving the byte count write will need. read, allocationSize and write follow one field order and
 * have to change together.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeCashCard: FfiConverterRustBuffer<CashCard> {
    /**
     * The wallets list is read last through its sequence converter, so its length never shifts
     * where the earlier fields sit.
     */
    override fun read(buf: ByteBuffer): CashCard {
        return CashCard(
            FfiConverterLong.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalLong.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterSequenceTypeWalletAsked.read(buf),
        )
    }

    /**
     * The fixed parts are 8 bytes for shift and 1 for canTakings, 9 bytes in all.
     */
    override fun allocationSize(value: CashCard) = (
            FfiConverterLong.allocationSize(value.`shift`) +
            FfiConverterString.allocationSize(value.`amountText`) +
            FfiConverterString.allocationSize(value.`defaultText`) +
            FfiConverterString.allocationSize(value.`cashier`) +
            FfiConverterOptionalString.allocationSize(value.`keptScan`) +
            FfiConverterOptionalLong.allocationSize(value.`lastReceipt`) +
            FfiConverterBoolean.allocationSize(value.`canTakings`) +
            FfiConverterSequenceTypeWalletAsked.allocationSize(value.`wallets`)
    )

    override fun write(value: CashCard, buf: ByteBuffer) {
        FfiConverterLong.write(value.`shift`, buf)
        FfiConverterString.write(value.`amountText`, buf)
        FfiConverterString.write(value.`defaultText`, buf)
        FfiConverterString.write(value.`cashier`, buf)
        // keptScan and lastReceipt are nullable, and a null still writes a presence marker, so it
        // cannot be skipped.
        FfiConverterOptionalString.write(value.`keptScan`, buf)
        FfiConverterOptionalLong.write(value.`lastReceipt`, buf)
        FfiConverterBoolean.write(value.`canTakings`, buf)
        FfiConverterSequenceTypeWalletAsked.write(value.`wallets`, buf)
    }
}
