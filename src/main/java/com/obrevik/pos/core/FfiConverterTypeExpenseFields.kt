/*
 * Encodes ExpenseFields as ten required strings followed by two optional strings, in one fixed
 * order shared by read, allocationSize and write. Amounts, ids and the date all travel as text, so
 * no numeric parsing happens here. Adding or reordering a field means changing all three methods
 * together; otherwise the reader will consume bytes meant for a different field.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeExpenseFields: FfiConverterRustBuffer<ExpenseFields> {
    override fun read(buf: ByteBuffer): ExpenseFields {
        // Constructor arguments are positional: the first ten reads take the required strings and
        // the last two take the optional ones, in exactly the order write uses.
        return ExpenseFields(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
        )
    }

    override fun allocationSize(value: ExpenseFields) = (
            FfiConverterString.allocationSize(value.date) +
            FfiConverterString.allocationSize(value.supplierId) +
            FfiConverterString.allocationSize(value.supplierName) +
            FfiConverterString.allocationSize(value.supplierTaxCode) +
            FfiConverterString.allocationSize(value.amount) +
            FfiConverterString.allocationSize(value.taxAmount) +
            FfiConverterString.allocationSize(value.paymentType) +
            FfiConverterString.allocationSize(value.expenseCategoryId) +
            FfiConverterString.allocationSize(value.employeeId) +
            FfiConverterString.allocationSize(value.description) +
            FfiConverterOptionalString.allocationSize(value.locationId) +
            FfiConverterOptionalString.allocationSize(value.walletId)
    )

    override fun write(value: ExpenseFields, buf: ByteBuffer) {
        FfiConverterString.write(value.date, buf)
        FfiConverterString.write(value.supplierId, buf)
        FfiConverterString.write(value.supplierName, buf)
        FfiConverterString.write(value.supplierTaxCode, buf)
        FfiConverterString.write(value.amount, buf)
        FfiConverterString.write(value.taxAmount, buf)
        FfiConverterString.write(value.paymentType, buf)
        FfiConverterString.write(value.expenseCategoryId, buf)
        FfiConverterString.write(value.employeeId, buf)
        FfiConverterString.write(value.description, buf)
        // Only locationId and walletId go through the optional converter, so they may be null
        // while the ten preceding string fields may not.
        FfiConverterOptionalString.write(value.locationId, buf)
        FfiConverterOptionalString.write(value.walletId, buf)
    }
}
