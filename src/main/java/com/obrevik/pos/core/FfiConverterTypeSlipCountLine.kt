/*
 * Reads and writes a SlipCountLine as a string, a Long and a string, in that order, from a
 * ByteBuffer. allocationSize adds the three field sizes so a buffer can be sized before write.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

object FfiConverterTypeSlipCountLine: FfiConverterRustBuffer<SlipCountLine> {
    override fun read(buf: ByteBuffer): SlipCountLine {
        return SlipCountLine(
            label = FfiConverterString.read(buf),
            pieces = FfiConverterLong.read(buf),
            amountText = FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: SlipCountLine) = (
            FfiConverterString.allocationSize(value.label) +
            FfiConverterLong.allocationSize(value.pieces) +
            FfiConverterString.allocationSize(value.amountText)
    )

    override fun write(value: SlipCountLine, buf: ByteBuffer) {
        FfiConverterString.write(value.label, buf)
        FfiConverterLong.write(value.pieces, buf)
        FfiConverterString.write(value.amountText, buf)
    }
}
