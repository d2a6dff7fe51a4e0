/*
 * Converts a RefusedComplete value to and from a byte buffer in the order discountCode,
 * giftcardLeft, rewardsLeft, printPrices, with read, allocationSize and write each following that
 * order.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeRefusedComplete: FfiConverterRustBuffer<RefusedComplete> {
    override fun read(buf: ByteBuffer): RefusedComplete {
        return RefusedComplete(
            discountCode = FfiConverterString.read(buf),
            giftcardLeft = FfiConverterOptionalString.read(buf),
            rewardsLeft = FfiConverterOptionalString.read(buf),
            printPrices = FfiConverterBoolean.read(buf),
        )
    }

    override fun allocationSize(value: RefusedComplete) = (
            FfiConverterString.allocationSize(value.discountCode) +
            FfiConverterOptionalString.allocationSize(value.giftcardLeft) +
            FfiConverterOptionalString.allocationSize(value.rewardsLeft) +
            FfiConverterBoolean.allocationSize(value.printPrices)
    )

    override fun write(value: RefusedComplete, buf: ByteBuffer) {
        FfiConverterString.write(value.discountCode, buf)
        // giftcardLeft and rewardsLeft use the optional String converter rather than the plain one
        // used for discountCode. Their byte forms can differ, so the converter chosen for a field
        // must be the same in read, allocationSize and write.
        FfiConverterOptionalString.write(value.giftcardLeft, buf)
        FfiConverterOptionalString.write(value.rewardsLeft, buf)
        FfiConverterBoolean.write(value.printPrices, buf)
    }
}
