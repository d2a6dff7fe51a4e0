/*
 * Encodes a CustomerForm as a flat sequence of its fields, with the CustomerFields encoding and
 * several list and optional converters nested inline. Reading runs the nested converters in turn,
 * so each field starts where the previous one stopped. read, allocationSize and write must list
 * the fields in the same order with the same converters.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeCustomerForm: FfiConverterRustBuffer<CustomerForm> {
    override fun read(buf: ByteBuffer): CustomerForm {
        // Named arguments are evaluated top to bottom, so this list fixes the decode order.
        // packages and taxCodes both use FfiConverterSequenceTypeChoice, so swapping those two
        // lines in only one method would still parse but exchange their contents.
        return CustomerForm(
            personId = FfiConverterOptionalLong.read(buf),
            fields = FfiConverterTypeCustomerFields.read(buf),
            errors = FfiConverterSequenceTypeFieldError.read(buf),
            discountCodes = FfiConverterSequenceTypeDiscountCodeChoice.read(buf),
            rewards = FfiConverterBoolean.read(buf),
            packages = FfiConverterSequenceTypeChoice.read(buf),
            points = FfiConverterString.read(buf),
            destinationTax = FfiConverterBoolean.read(buf),
            taxCodes = FfiConverterSequenceTypeChoice.read(buf),
            employee = FfiConverterString.read(buf),
            dateText = FfiConverterString.read(buf),
            stats = FfiConverterOptionalTypeCustomerStats.read(buf),
            currencySymbol = FfiConverterString.read(buf),
            currencyAfter = FfiConverterBoolean.read(buf),
        )
    }

    /**
     * Adds the nested CustomerFields size and whatever the sequence and optional converters report
     * for the lists and stats. The result therefore depends on list lengths and string contents,
     * not only on the number of fields.
     */
    override fun allocationSize(value: CustomerForm) = (
            FfiConverterOptionalLong.allocationSize(value.personId) +
            FfiConverterTypeCustomerFields.allocationSize(value.fields) +
            FfiConverterSequenceTypeFieldError.allocationSize(value.errors) +
            FfiConverterSequenceTypeDiscountCodeChoice.allocationSize(value.discountCodes) +
            FfiConverterBoolean.allocationSize(value.rewards) +
            FfiConverterSequenceTypeChoice.allocationSize(value.packages) +
            FfiConverterString.allocationSize(value.points) +
            FfiConverterBoolean.allocationSize(value.destinationTax) +
            FfiConverterSequenceTypeChoice.allocationSize(value.taxCodes) +
            FfiConverterString.allocationSize(value.employee) +
            FfiConverterString.allocationSize(value.dateText) +
            FfiConverterOptionalTypeCustomerStats.allocationSize(value.stats) +
            FfiConverterString.allocationSize(value.currencySymbol) +
            FfiConverterBoolean.allocationSize(value.currencyAfter)
    )

    /**
     * Mirrors read line for line. errors, discountCodes and stats use their own converters, so a
     * layout change in any of those types also changes this record's bytes.
     */
    override fun write(value: CustomerForm, buf: ByteBuffer) {
        FfiConverterOptionalLong.write(value.personId, buf)
        FfiConverterTypeCustomerFields.write(value.fields, buf)
        FfiConverterSequenceTypeFieldError.write(value.errors, buf)
        FfiConverterSequenceTypeDiscountCodeChoice.write(value.discountCodes, buf)
        FfiConverterBoolean.write(value.rewards, buf)
        FfiConverterSequenceTypeChoice.write(value.packages, buf)
        FfiConverterString.write(value.points, buf)
        FfiConverterBoolean.write(value.destinationTax, buf)
        FfiConverterSequenceTypeChoice.write(value.taxCodes, buf)
        FfiConverterString.write(value.employee, buf)
        FfiConverterString.write(value.dateText, buf)
        FfiConverterOptionalTypeCustomerStats.write(value.stats, buf)
        FfiConverterString.write(value.currencySymbol, buf)
        FfiConverterBoolean.write(value.currencyAfter, buf)
    }
}
