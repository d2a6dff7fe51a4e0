/*
 * Converts a TaxCodeRow to and from a ByteBuffer as five strings: id, taxCode, taxCodeName, city
 * and state. Each converter method walks the fields in that one order.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeTaxCodeRow : FfiConverterRustBuffer<TaxCodeRow> {
    override fun read(buf: ByteBuffer): TaxCodeRow {
        // Since all five fields are strings, reordering the constructor would not fail at compile
        // time; read would simply place, for example, the city text into state.
        return TaxCodeRow(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: TaxCodeRow) = (
            FfiConverterString.allocationSize(value.`id`) +
            FfiConverterString.allocationSize(value.`taxCode`) +
            FfiConverterString.allocationSize(value.`taxCodeName`) +
            FfiConverterString.allocationSize(value.`city`) +
            FfiConverterString.allocationSize(value.`state`)
    )

    override fun write(value: TaxCodeRow, buf: ByteBuffer) {
        FfiConverterString.write(value.`id`, buf)
        FfiConverterString.write(value.`taxCode`, buf)
        FfiConverterString.write(value.`taxCodeName`, buf)
        FfiConverterString.write(value.`city`, buf)
        FfiConverterString.write(value.`state`, buf)
    }
}
