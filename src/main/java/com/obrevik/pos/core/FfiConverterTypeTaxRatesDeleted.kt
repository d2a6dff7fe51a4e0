/*
 * Serializes TaxRatesDeleted as the Long field done followed by a Toast. The fields carry no
 * names, so read, write and allocationSize must keep this order.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

object FfiConverterTypeTaxRatesDeleted: FfiConverterRustBuffer<TaxRatesDeleted> {
    override fun read(buf: ByteBuffer): TaxRatesDeleted {
        return TaxRatesDeleted(
            FfiConverterLong.read(buf),
            FfiConverterTypeToast.read(buf),
        )
    }

    override fun allocationSize(value: TaxRatesDeleted) = (
            FfiConverterLong.allocationSize(value.done) +
            FfiConverterTypeToast.allocationSize(value.toast)
    )

    override fun write(value: TaxRatesDeleted, buf: ByteBuffer) {
            FfiConverterLong.write(value.done, buf)
            FfiConverterTypeToast.write(value.toast, buf)
    }
}
