/*
 * Converts an ExpensesList record to and from a ByteBuffer by passing each of its 22 fields, in
 * one fixed order, to the converter for that field's type. write puts the fields back to back with
 * no names or tags between them. read takes them back in the same order and passes them by
 * position to the ExpensesList constructor. allocationSize gives the number of bytes write will
 * produce, so a caller can size the buffer before writing. The object holds no state.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeExpensesList : FfiConverterRustBuffer<ExpensesList> {
    override fun read(buf: ByteBuffer): ExpensesList {
        // The arguments go in by position, so their order must match both the constructor's
        // parameter order and the order write uses. The four Long reads for limit, offset, page
        // and pages would still decode without error if swapped, as would the string pairs such as
        // startDate and endDate, but the values would land in the wrong fields.
        return ExpensesList(
            FfiConverterSequenceTypeExpenseListRow.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterString.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterSequenceLong.read(buf),
            FfiConverterSequenceLong.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterSequenceString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterSequenceTypePaymentTotal.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterBoolean.read(buf),
        )
    }

    /**
     * Adds up the size each field converter reports for the same 22 fields write puts out. For
     * example, if rows took 120 bytes and every other field took 4, the result would be 120 + 21 ×
     * 4 = 204. A field written by write but left out here would make this size fall short of what
     * write puts out.
     */
    override fun allocationSize(value: ExpensesList) = (
            FfiConverterSequenceTypeExpenseListRow.allocationSize(value.`rows`) +
            FfiConverterLong.allocationSize(value.`total`) +
            FfiConverterString.allocationSize(value.`sort`) +
            FfiConverterString.allocationSize(value.`order`) +
            FfiConverterBoolean.allocationSize(value.`sorted`) +
            FfiConverterString.allocationSize(value.`search`) +
            FfiConverterLong.allocationSize(value.`limit`) +
            FfiConverterLong.allocationSize(value.`offset`) +
            FfiConverterLong.allocationSize(value.`page`) +
            FfiConverterLong.allocationSize(value.`pages`) +
            FfiConverterSequenceLong.allocationSize(value.`pageLinks`) +
            FfiConverterSequenceLong.allocationSize(value.`pageSizes`) +
            FfiConverterString.allocationSize(value.`startDate`) +
            FfiConverterString.allocationSize(value.`endDate`) +
            FfiConverterSequenceString.allocationSize(value.`filters`) +
            FfiConverterString.allocationSize(value.`location`) +
            FfiConverterString.allocationSize(value.`status`) +
            FfiConverterString.allocationSize(value.`totalAmountText`) +
            FfiConverterString.allocationSize(value.`totalTaxText`) +
            FfiConverterSequenceTypePaymentTotal.allocationSize(value.`payments`) +
            FfiConverterBoolean.allocationSize(value.`filtered`) +
            FfiConverterBoolean.allocationSize(value.`narrowed`)
    )

    override fun write(value: ExpensesList, buf: ByteBuffer) {
        // This write order is the wire format. It must stay in step with the argument order in
        // read and with the sum in allocationSize, because nothing in the bytes marks which value
        // belongs to which field.
        FfiConverterSequenceTypeExpenseListRow.write(value.`rows`, buf)
        FfiConverterLong.write(value.`total`, buf)
        FfiConverterString.write(value.`sort`, buf)
        FfiConverterString.write(value.`order`, buf)
        FfiConverterBoolean.write(value.`sorted`, buf)
        FfiConverterString.write(value.`search`, buf)
        FfiConverterLong.write(value.`limit`, buf)
        FfiConverterLong.write(value.`offset`, buf)
        FfiConverterLong.write(value.`page`, buf)
        FfiConverterLong.write(value.`pages`, buf)
        FfiConverterSequenceLong.write(value.`pageLinks`, buf)
        FfiConverterSequenceLong.write(value.`pageSizes`, buf)
        FfiConverterString.write(value.`startDate`, buf)
        FfiConverterString.write(value.`endDate`, buf)
        FfiConverterSequenceString.write(value.`filters`, buf)
        FfiConverterString.write(value.`location`, buf)
        FfiConverterString.write(value.`status`, buf)
        FfiConverterString.write(value.`totalAmountText`, buf)
        FfiConverterString.write(value.`totalTaxText`, buf)
        FfiConverterSequenceTypePaymentTotal.write(value.`payments`, buf)
        FfiConverterBoolean.write(value.`filtered`, buf)
        FfiConverterBoolean.write(value.`narrowed`, buf)
    }
}
