/*
 * Converts a CustomerSuggestion to and from a ByteBuffer as a Long customer id, then a label
 * String, then a name String. read, allocationSize and write all keep that one order.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeCustomerSuggestion : FfiConverterRustBuffer<CustomerSuggestion> {
    /**
     * The label and the name are both Strings, so only their position keeps them apart.
     */
    public override fun read(buf: ByteBuffer): CustomerSuggestion = CustomerSuggestion(
        FfiConverterLong.read(buf),
        FfiConverterString.read(buf),
        FfiConverterString.read(buf),
    )

    public override fun allocationSize(value: CustomerSuggestion) = (
            FfiConverterLong.allocationSize(value.customerId) +
            FfiConverterString.allocationSize(value.label) +
            FfiConverterString.allocationSize(value.name)
    )

    public override fun write(value: CustomerSuggestion, buf: ByteBuffer) {
        FfiConverterLong.write(value.customerId, buf)
        FfiConverterString.write(value.label, buf)
        FfiConverterString.write(value.name, buf)
    }
}
