/*
 * Serializes one CustomerListRow as a person id followed by five non-optional strings: last name,
 * first name, email, phone number and total text.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeCustomerListRow : FfiConverterRustBuffer<CustomerListRow> {
    /**
     * lastName is read before firstName, and write keeps the same order. Both are strings, so
     * swapping them in only one method would decode without error but with the names exchanged.
     */
    override fun read(buf: ByteBuffer): CustomerListRow {
        return CustomerListRow(
            personId = FfiConverterLong.read(buf),
            lastName = FfiConverterString.read(buf),
            firstName = FfiConverterString.read(buf),
            email = FfiConverterString.read(buf),
            phoneNumber = FfiConverterString.read(buf),
            totalText = FfiConverterString.read(buf),
        )
    }

    /**
     * The size is the id's size plus the five strings' sizes, so it varies with the length of each
     * text.
     */
    override fun allocationSize(value: CustomerListRow) = (
            FfiConverterLong.allocationSize(value.personId) +
            FfiConverterString.allocationSize(value.lastName) +
            FfiConverterString.allocationSize(value.firstName) +
            FfiConverterString.allocationSize(value.email) +
            FfiConverterString.allocationSize(value.phoneNumber) +
            FfiConverterString.allocationSize(value.totalText)
    )

    override fun write(value: CustomerListRow, buf: ByteBuffer) {
            FfiConverterLong.write(value.personId, buf)
            FfiConverterString.write(value.lastName, buf)
            FfiConverterString.write(value.firstName, buf)
            FfiConverterString.write(value.email, buf)
            FfiConverterString.write(value.phoneNumber, buf)
            FfiConverterString.write(value.totalText, buf)
    }
}
