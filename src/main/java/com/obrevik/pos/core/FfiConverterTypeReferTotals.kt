/*
 * Converts a ReferTotals value to and from a byte buffer. The layout is three Long amounts
 * followed by three Strings, each group in the order earned, sent, waiting. allocationSize reports
 * what write will need, and read must walk the buffer in exactly the order write fills it.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeReferTotals: FfiConverterRustBuffer<ReferTotals> {
    /**
     * Each read call advances buf, so the named arguments below must be evaluated top to bottom,
     * which Kotlin does in written order. Swapping two lines would hand one field's bytes to
     * another.
     */
    override fun read(buf: ByteBuffer): ReferTotals {
        return ReferTotals(
            earned = FfiConverterLong.read(buf),
            sent = FfiConverterLong.read(buf),
            waiting = FfiConverterLong.read(buf),
            earnedText = FfiConverterString.read(buf),
            sentText = FfiConverterString.read(buf),
            waitingText = FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: ReferTotals) = (
            FfiConverterLong.allocationSize(value.earned) +
            FfiConverterLong.allocationSize(value.sent) +
            FfiConverterLong.allocationSize(value.waiting) +
            FfiConverterString.allocationSize(value.earnedText) +
            FfiConverterString.allocationSize(value.sentText) +
            FfiConverterString.allocationSize(value.waitingText)
    )

    override fun write(value: ReferTotals, buf: ByteBuffer) {
        FfiConverterLong.write(value.earned, buf)
        FfiConverterLong.write(value.sent, buf)
        FfiConverterLong.write(value.waiting, buf)
        FfiConverterString.write(value.earnedText, buf)
        FfiConverterString.write(value.sentText, buf)
        FfiConverterString.write(value.waitingText, buf)
    }
}
