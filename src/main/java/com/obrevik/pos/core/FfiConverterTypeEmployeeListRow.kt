/*
 * Encodes one EmployeeListRow as a Long personId followed by four strings in the order lastName,
 * firstName, email, phoneNumber. read, write and allocationSize all walk this order, and because
 * the four strings share a type, only their positions keep them apart.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeEmployeeListRow : FfiConverterRustBuffer<EmployeeListRow> {
    override fun read(buf: ByteBuffer): EmployeeListRow {
        // Here lastName comes before firstName, unlike the EmployeeFields layout, so the two must
        // not be swapped to match it.
        return EmployeeListRow(
            FfiConverterLong.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: EmployeeListRow) =
        (
            FfiConverterLong.allocationSize(value.personId) +
            FfiConverterString.allocationSize(value.lastName) +
            FfiConverterString.allocationSize(value.firstName) +
            FfiConverterString.allocationSize(value.email) +
            FfiConverterString.allocationSize(value.phoneNumber)
        )

    override fun write(value: EmployeeListRow, buf: ByteBuffer) {
        FfiConverterLong.write(value.personId, buf)
        FfiConverterString.write(value.lastName, buf)
        FfiConverterString.write(value.firstName, buf)
        FfiConverterString.write(value.email, buf)
        FfiConverterString.write(value.phoneNumber, buf)
    }
}
