package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * The wire order is Boolean, Toast, then tab. read, allocationSize and write must all keep it, or
 * every later field is decoded from the wrong bytes.
 */
object FfiConverterTypeTaxJurisdictionsSaved: FfiConverterRustBuffer<TaxJurisdictionsSaved> {
    override fun read(buf: ByteBuffer): TaxJurisdictionsSaved {
        return TaxJurisdictionsSaved(
            FfiConverterBoolean.read(buf),
            FfiConverterTypeToast.read(buf),
            FfiConverterTypeTaxJurisdictionsTab.read(buf),
        )
    }

    override fun allocationSize(value: TaxJurisdictionsSaved) = (
            FfiConverterBoolean.allocationSize(value.saved) +
            FfiConverterTypeToast.allocationSize(value.toast) +
            FfiConverterTypeTaxJurisdictionsTab.allocationSize(value.tab)
    )

    override fun write(value: TaxJurisdictionsSaved, buf: ByteBuffer) {
            FfiConverterBoolean.write(value.saved, buf)
            FfiConverterTypeToast.write(value.toast, buf)
            FfiConverterTypeTaxJurisdictionsTab.write(value.tab, buf)
    }
}
