/*
 * Converts a ReceiptCell to and from the byte buffer used across the foreign-function boundary by
 * packing its seven fields back to back, with no names or tags. write emits the fields in a fixed
 * order, and read consumes them in that same order and passes them positionally to the
 * constructor. allocationSize adds up each field's encoded size so a buffer can be sized before
 * write runs.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeReceiptCell: FfiConverterRustBuffer<ReceiptCell> {
    override fun read(buf: ByteBuffer): ReceiptCell {
        return ReceiptCell(
            FfiConverterSequenceTypeReceiptPart.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterTypeReceiptAlign.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterTypeReceiptRule.read(buf),
            FfiConverterTypeReceiptRule.read(buf),
            FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: ReceiptCell) = (
            FfiConverterSequenceTypeReceiptPart.allocationSize(value.`parts`) +
            FfiConverterLong.allocationSize(value.`span`) +
            FfiConverterTypeReceiptAlign.allocationSize(value.`align`) +
            FfiConverterLong.allocationSize(value.`size`) +
            FfiConverterTypeReceiptRule.allocationSize(value.`ruleAbove`) +
            FfiConverterTypeReceiptRule.allocationSize(value.`ruleBelow`) +
            FfiConverterString.allocationSize(value.`id`)
    )

    override fun write(value: ReceiptCell, buf: ByteBuffer) {
        FfiConverterSequenceTypeReceiptPart.write(value.`parts`, buf)
        FfiConverterLong.write(value.`span`, buf)
        FfiConverterTypeReceiptAlign.write(value.`align`, buf)
        FfiConverterLong.write(value.`size`, buf)
        // Both rules use the same converter. If ruleAbove and ruleBelow were swapped in only one
        // method, the data would still decode without error, but each rule would land on the wrong
        // edge.
        FfiConverterTypeReceiptRule.write(value.`ruleAbove`, buf)
        FfiConverterTypeReceiptRule.write(value.`ruleBelow`, buf)
        FfiConverterString.write(value.`id`, buf)
    }
}
