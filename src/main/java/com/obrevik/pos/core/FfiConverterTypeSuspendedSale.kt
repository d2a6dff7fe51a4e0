/*
 * Converts a SuspendedSale to and from a byte buffer as ten fields in a fixed order: two Longs,
 * two Strings, customer and employee pairs of optional Long and optional String, then two more
 * Strings. Each field goes through its own converter, and read, allocationSize and write must list
 * the fields in the same order.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeSuspendedSale : FfiConverterRustBuffer<SuspendedSale> {
    /**
     * Arguments are positional, so each read must match the constructor parameter in the same
     * slot. Swapping two reads of the same type, such as document and saleTime, would still
     * compile and decode but put the values in the wrong fields.
     */
    override fun read(buf: ByteBuffer): SuspendedSale =
        SuspendedSale(
            FfiConverterLong.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterOptionalLong.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalLong.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
        )

    /**
     * Adds up each field's encoded size, so the total depends on the string contents and the
     * optional values rather than being fixed.
     */
    override fun allocationSize(
        value: SuspendedSale,
    ): ULong =
        (
            FfiConverterLong.allocationSize(value.`saleId`)
            + FfiConverterLong.allocationSize(value.`saleType`)
            + FfiConverterString.allocationSize(value.`document`)
            + FfiConverterString.allocationSize(value.`saleTime`)
            + FfiConverterOptionalLong.allocationSize(value.`customerId`)
            + FfiConverterOptionalString.allocationSize(value.`customerName`)
            + FfiConverterOptionalLong.allocationSize(value.`employeeId`)
            + FfiConverterOptionalString.allocationSize(value.`employeeName`)
            + FfiConverterString.allocationSize(value.`comment`)
            + FfiConverterString.allocationSize(value.`table`)
        )

    override fun write(
        value: SuspendedSale,
        buf: ByteBuffer,
    ) {
        FfiConverterLong.write(value.`saleId`, buf)
        FfiConverterLong.write(value.`saleType`, buf)
        FfiConverterString.write(value.`document`, buf)
        FfiConverterString.write(value.`saleTime`, buf)
        FfiConverterOptionalLong.write(value.`customerId`, buf)
        FfiConverterOptionalString.write(value.`customerName`, buf)
        FfiConverterOptionalLong.write(value.`employeeId`, buf)
        FfiConverterOptionalString.write(value.`employeeName`, buf)
        FfiConverterString.write(value.`comment`, buf)
        FfiConverterString.write(value.`table`, buf)
    }
}
