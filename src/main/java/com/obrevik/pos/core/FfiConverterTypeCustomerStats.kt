/*
 * Converts a CustomerStats to and from a ByteBuffer as six Strings in a fixed order: total, max,
 * min, average, quantity and average discount text. All six fields share one type, so their order
 * in read, allocationSize and write is the only thing that ties the bytes to the fields.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeCustomerStats : FfiConverterRustBuffer<CustomerStats> {
    /**
     * If the constructor's parameters were reordered, this would still compile and read cleanly
     * but would silently swap texts, for example max and min.
     */
    public override fun read(buf: ByteBuffer): CustomerStats = CustomerStats(
        FfiConverterString.read(buf),
        FfiConverterString.read(buf),
        FfiConverterString.read(buf),
        FfiConverterString.read(buf),
        FfiConverterString.read(buf),
        FfiConverterString.read(buf),
    )

    public override fun allocationSize(value: CustomerStats) = (
            FfiConverterString.allocationSize(value.totalText) +
            FfiConverterString.allocationSize(value.maxText) +
            FfiConverterString.allocationSize(value.minText) +
            FfiConverterString.allocationSize(value.averageText) +
            FfiConverterString.allocationSize(value.quantityText) +
            FfiConverterString.allocationSize(value.avgDiscountText)
    )

    public override fun write(value: CustomerStats, buf: ByteBuffer) {
        FfiConverterString.write(value.totalText, buf)
        FfiConverterString.write(value.maxText, buf)
        FfiConverterString.write(value.minText, buf)
        FfiConverterString.write(value.averageText, buf)
        FfiConverterString.write(value.quantityText, buf)
        FfiConverterString.write(value.avgDiscountText, buf)
    }
}
