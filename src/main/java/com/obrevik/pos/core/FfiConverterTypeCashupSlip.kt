/*
 * Converts a CashupSlip to and from a flat byte buffer for the FFI boundary, writing one field
 * after another with no names or tags between them. read decodes sixteen values in a fixed order
 * and hands them straight to the CashupSlip constructor. write emits the same fields in the same
 * order. allocationSize adds up each field converter's size, so a caller can size the buffer
 * before calling write. All three sequences must stay aligned with one another and with the code
 * on the other side that reads or writes the same layout.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeCashupSlip: FfiConverterRustBuffer<CashupSlip> {
    override fun read(buf: ByteBuffer): CashupSlip {
        // Arguments are positional, and each read advances the buffer, so the read order is the
        // wire order and must match the constructor's parameter order. Adjacent fields of the same
        // type are the trap: if openedText and openedBy were swapped, the code would still compile
        // and decode, only with the two values exchanged.
        return CashupSlip(
            FfiConverterLong.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterTypeDrawerFigures.read(buf),
            FfiConverterSequenceTypeSlipCountLine.read(buf),
            FfiConverterString.read(buf),
            FfiConverterSequenceString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
        )
    }

    /**
     * Each term must mirror one write call below; leaving one out undersizes the buffer that write
     * then fills.
     */
    override fun allocationSize(value: CashupSlip) = (
            FfiConverterLong.allocationSize(value.cashupId) +
            FfiConverterString.allocationSize(value.shop) +
            FfiConverterString.allocationSize(value.address) +
            FfiConverterLong.allocationSize(value.shift) +
            FfiConverterBoolean.allocationSize(value.deleted) +
            FfiConverterString.allocationSize(value.openedText) +
            FfiConverterString.allocationSize(value.openedBy) +
            FfiConverterBoolean.allocationSize(value.`open`) +
            FfiConverterString.allocationSize(value.closedText) +
            FfiConverterString.allocationSize(value.closedBy) +
            FfiConverterTypeDrawerFigures.allocationSize(value.figures) +
            FfiConverterSequenceTypeSlipCountLine.allocationSize(value.count) +
            FfiConverterString.allocationSize(value.countTotalText) +
            FfiConverterSequenceString.allocationSize(value.wallets) +
            FfiConverterString.allocationSize(value.description) +
            FfiConverterString.allocationSize(value.printedText)
    )

    override fun write(value: CashupSlip, buf: ByteBuffer) {
        FfiConverterLong.write(value.cashupId, buf)
        FfiConverterString.write(value.shop, buf)
        FfiConverterString.write(value.address, buf)
        FfiConverterLong.write(value.shift, buf)
        FfiConverterBoolean.write(value.deleted, buf)
        FfiConverterString.write(value.openedText, buf)
        FfiConverterString.write(value.openedBy, buf)
        // The backticks are needed because open is a Kotlin modifier keyword; the property itself
        // is just named open.
        FfiConverterBoolean.write(value.`open`, buf)
        FfiConverterString.write(value.closedText, buf)
        FfiConverterString.write(value.closedBy, buf)
        FfiConverterTypeDrawerFigures.write(value.figures, buf)
        FfiConverterSequenceTypeSlipCountLine.write(value.count, buf)
        FfiConverterString.write(value.countTotalText, buf)
        FfiConverterSequenceString.write(value.wallets, buf)
        FfiConverterString.write(value.description, buf)
        FfiConverterString.write(value.printedText, buf)
    }
}
