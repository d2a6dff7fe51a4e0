package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * Encodes a TaxJurisdictionRow as seven strings back to back with no field tags, so each field is
 * identified only by its position.
 */
object FfiConverterTypeTaxJurisdictionRow: FfiConverterRustBuffer<TaxJurisdictionRow> {
    override fun read(buf: ByteBuffer): TaxJurisdictionRow {
        // Arguments follow the constructor's parameter order, which must match the write order
        // below. Every field is a String, so a swap still decodes without error but puts values in
        // the wrong fields.
        return TaxJurisdictionRow(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: TaxJurisdictionRow) = (
            FfiConverterString.allocationSize(value.id) +
            FfiConverterString.allocationSize(value.jurisdictionName) +
            FfiConverterString.allocationSize(value.taxGroup) +
            FfiConverterString.allocationSize(value.taxType) +
            FfiConverterString.allocationSize(value.reportingAuthority) +
            FfiConverterString.allocationSize(value.taxGroupSequence) +
            FfiConverterString.allocationSize(value.cascadeSequence)
    )

    override fun write(value: TaxJurisdictionRow, buf: ByteBuffer) {
            FfiConverterString.write(value.id, buf)
            FfiConverterString.write(value.jurisdictionName, buf)
            FfiConverterString.write(value.taxGroup, buf)
            FfiConverterString.write(value.taxType, buf)
            FfiConverterString.write(value.reportingAuthority, buf)
            FfiConverterString.write(value.taxGroupSequence, buf)
            FfiConverterString.write(value.cascadeSequence, buf)
    }
}
