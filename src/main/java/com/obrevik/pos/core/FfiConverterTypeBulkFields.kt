/*
 * Converts a BulkFields value to and from a byte buffer by handing each of its twelve fields to a
 * per-type converter in one fixed order. read, allocationSize and write all walk the fields in the
 * same sequence: name, category, description, supplierId, costPrice, unitPrice, reorderLevel,
 * isSerialized, taxNames, taxPercents, coverMode, coverTicked. Eleven of the fields use optional
 * converters, and coverTicked is a plain string list that is never null.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeBulkFields: FfiConverterRustBuffer<BulkFields> {
    override fun read(buf: ByteBuffer): BulkFields {
        // Arguments are passed by position, so their order must match the BulkFields constructor.
        // Each read advances buf, so swapping two lines would shift every later field and decode
        // them into the wrong slots.
        return BulkFields(
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalSequenceString.read(buf),
            FfiConverterOptionalSequenceString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterSequenceString.read(buf),
        )
    }

    /**
     * Adds up each field's encoded size using the same converters that write uses, so the total
     * equals the bytes write emits as long as each converter's size matches its own write.
     */
    override fun allocationSize(value: BulkFields) = (
            FfiConverterOptionalString.allocationSize(value.name) +
            FfiConverterOptionalString.allocationSize(value.category) +
            FfiConverterOptionalString.allocationSize(value.description) +
            FfiConverterOptionalString.allocationSize(value.supplierId) +
            FfiConverterOptionalString.allocationSize(value.costPrice) +
            FfiConverterOptionalString.allocationSize(value.unitPrice) +
            FfiConverterOptionalString.allocationSize(value.reorderLevel) +
            FfiConverterOptionalString.allocationSize(value.isSerialized) +
            FfiConverterOptionalSequenceString.allocationSize(value.taxNames) +
            FfiConverterOptionalSequenceString.allocationSize(value.taxPercents) +
            FfiConverterOptionalString.allocationSize(value.coverMode) +
            FfiConverterSequenceString.allocationSize(value.coverTicked)
    )

    override fun write(value: BulkFields, buf: ByteBuffer) {
            FfiConverterOptionalString.write(value.name, buf)
            FfiConverterOptionalString.write(value.category, buf)
            FfiConverterOptionalString.write(value.description, buf)
            FfiConverterOptionalString.write(value.supplierId, buf)
            FfiConverterOptionalString.write(value.costPrice, buf)
            FfiConverterOptionalString.write(value.unitPrice, buf)
            FfiConverterOptionalString.write(value.reorderLevel, buf)
            FfiConverterOptionalString.write(value.isSerialized, buf)
            // taxNames and taxPercents are encoded as two separate optional lists, and nothing
            // here requires their lengths to be equal.
            FfiConverterOptionalSequenceString.write(value.taxNames, buf)
            FfiConverterOptionalSequenceString.write(value.taxPercents, buf)
            FfiConverterOptionalString.write(value.coverMode, buf)
            FfiConverterSequenceString.write(value.coverTicked, buf)
    }
}
