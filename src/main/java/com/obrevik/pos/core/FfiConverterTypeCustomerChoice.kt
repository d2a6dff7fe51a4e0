/*
 * Converts a CustomerChoice to and from a ByteBuffer as a person id followed by a label. read,
 * allocationSize and write must keep this field order and use the same converter for each field.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeCustomerChoice : FfiConverterRustBuffer<CustomerChoice> {
    override fun read(buf: ByteBuffer): CustomerChoice {
        return CustomerChoice(
            personId = FfiConverterLong.read(buf),
            label = FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: CustomerChoice) = (
            FfiConverterLong.allocationSize(value.personId) +
            FfiConverterString.allocationSize(value.label)
    )

    override fun write(value: CustomerChoice, buf: ByteBuffer) {
            FfiConverterLong.write(value.personId, buf)
            FfiConverterString.write(value.label, buf)
    }
}
