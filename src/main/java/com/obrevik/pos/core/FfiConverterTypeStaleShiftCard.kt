/*
 * Converts a StaleShiftCard to and from a ByteBuffer as two Longs, cashupId and shift, followed by
 * three Strings. The fields carry no names or tags, so position alone identifies each value.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

object FfiConverterTypeStaleShiftCard : FfiConverterRustBuffer<StaleShiftCard> {
    override fun read(buf: ByteBuffer): StaleShiftCard {
        return StaleShiftCard(
            cashupId = FfiConverterLong.read(buf),
            shift = FfiConverterLong.read(buf),
            dayText = FfiConverterString.read(buf),
            amountText = FfiConverterString.read(buf),
            openedBy = FfiConverterString.read(buf),
        )
    }

    /**
     * Sums each field's own size, giving the room a buffer needs to hold what write puts into it.
     */
    override fun allocationSize(value: StaleShiftCard) = (
            FfiConverterLong.allocationSize(value.cashupId) +
            FfiConverterLong.allocationSize(value.shift) +
            FfiConverterString.allocationSize(value.dayText) +
            FfiConverterString.allocationSize(value.amountText) +
            FfiConverterString.allocationSize(value.openedBy)
    )

    /**
     * Same five-field order as read; swapping the two Longs would still decode without error but
     * would mix up cashupId and shift.
     */
    override fun write(value: StaleShiftCard, buf: ByteBuffer) {
        FfiConverterLong.write(value.cashupId, buf)
        FfiConverterLong.write(value.shift, buf)
        FfiConverterString.write(value.dayText, buf)
        FfiConverterString.write(value.amountText, buf)
        FfiConverterString.write(value.openedBy, buf)
    }
}
