/*
 * Copies a SalesListRow field by field into a ByteBuffer and reads it back, handing each field to
 * the matching long, string or optional converter. The buffer holds no field names or tags, so
 * reading depends on position alone. read, write and allocationSize must therefore list the eleven
 * fields in the same order. allocationSize adds up the per-field sizes, which gives the byte count
 * that write puts into the buffer.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeSalesListRow: FfiConverterRustBuffer<SalesListRow> {
    override fun read(buf: ByteBuffer): SalesListRow {
        // Kotlin evaluates these arguments in source order, so each read takes the next bytes in
        // turn. Swapping two lines would misread every field after them, with no error if the
        // types happen to line up.
        return SalesListRow(
            saleId = FfiConverterLong.read(buf),
            status = FfiConverterLong.read(buf),
            invoiceNumber = FfiConverterOptionalString.read(buf),
            quoteNumber = FfiConverterOptionalString.read(buf),
            customerId = FfiConverterOptionalLong.read(buf),
            cashAdjustment = FfiConverterString.read(buf),
            cashRefund = FfiConverterString.read(buf),
            amountDue = FfiConverterString.read(buf),
            amountTendered = FfiConverterString.read(buf),
            changeDue = FfiConverterOptionalString.read(buf),
            paymentType = FfiConverterOptionalString.read(buf),
        )
    }

    /**
     * Must cover exactly the fields that write emits. If a term is missing or extra, the size no
     * longer matches what write puts into the buffer.
     */
    override fun allocationSize(value: SalesListRow) = (
            FfiConverterLong.allocationSize(value.saleId) +
            FfiConverterLong.allocationSize(value.status) +
            FfiConverterOptionalString.allocationSize(value.invoiceNumber) +
            FfiConverterOptionalString.allocationSize(value.quoteNumber) +
            FfiConverterOptionalLong.allocationSize(value.customerId) +
            FfiConverterString.allocationSize(value.cashAdjustment) +
            FfiConverterString.allocationSize(value.cashRefund) +
            FfiConverterString.allocationSize(value.amountDue) +
            FfiConverterString.allocationSize(value.amountTendered) +
            FfiConverterOptionalString.allocationSize(value.changeDue) +
            FfiConverterOptionalString.allocationSize(value.paymentType)
    )

    /**
     * Writes in the same order that read consumes: the two longs first, then the optional numbers,
     * the four required strings, and the two optional strings last.
     */
    override fun write(value: SalesListRow, buf: ByteBuffer) {
            FfiConverterLong.write(value.saleId, buf)
            FfiConverterLong.write(value.status, buf)
            FfiConverterOptionalString.write(value.invoiceNumber, buf)
            FfiConverterOptionalString.write(value.quoteNumber, buf)
            // customerId goes through the optional converter, so a row with no customer still
            // writes a value here and keeps the later fields aligned.
            FfiConverterOptionalLong.write(value.customerId, buf)
            FfiConverterString.write(value.cashAdjustment, buf)
            FfiConverterString.write(value.cashRefund, buf)
            FfiConverterString.write(value.amountDue, buf)
            FfiConverterString.write(value.amountTendered, buf)
            FfiConverterOptionalString.write(value.changeDue, buf)
            FfiConverterOptionalString.write(value.paymentType, buf)
    }
}
