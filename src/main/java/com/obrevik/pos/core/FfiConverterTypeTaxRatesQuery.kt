/*
 * Serializes the TaxRatesQuery request as three strings (search, sort, order) followed by two
 * Longs (limit, offset), in the same order in read, write and allocationSize.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

object FfiConverterTypeTaxRatesQuery: FfiConverterRustBuffer<TaxRatesQuery> {
    override fun read(buf: ByteBuffer): TaxRatesQuery {
        return TaxRatesQuery(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterLong.read(buf),
        )
    }

    override fun allocationSize(value: TaxRatesQuery) = (
            FfiConverterString.allocationSize(value.search) +
            FfiConverterString.allocationSize(value.sort) +
            FfiConverterString.allocationSize(value.order) +
            FfiConverterLong.allocationSize(value.limit) +
            FfiConverterLong.allocationSize(value.offset)
    )

    /**
     * If two string writes were swapped, say sort and order, the buffer would still decode without
     * error but read would hand back the wrong values. The order here must therefore match read's
     * constructor arguments.
     */
    override fun write(value: TaxRatesQuery, buf: ByteBuffer) {
            FfiConverterString.write(value.search, buf)
            FfiConverterString.write(value.sort, buf)
            FfiConverterString.write(value.order, buf)
            FfiConverterLong.write(value.limit, buf)
            FfiConverterLong.write(value.offset, buf)
    }
}
