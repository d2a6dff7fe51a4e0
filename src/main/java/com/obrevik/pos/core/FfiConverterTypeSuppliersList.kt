/*
 * Encodes a SuppliersList as a flat sequence of thirteen fields: a list of rows, then Long, String
 * and Boolean fields, including two Long lists. The rows go through
 * FfiConverterSequenceTypeSupplierListRow and the Long lists through FfiConverterSequenceLong.
 * read, allocationSize and write must agree on field order and count, so adding a field means
 * changing all three together.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeSuppliersList: FfiConverterRustBuffer<SuppliersList> {
    override fun read(buf: ByteBuffer): SuppliersList {
        // The reads are positional. After rows and total, the strings map to sort and order, then
        // a Boolean to sorted before search. This order is the only thing that links each value to
        // its property.
        return SuppliersList(
            FfiConverterSequenceTypeSupplierListRow.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterString.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterSequenceLong.read(buf),
            FfiConverterSequenceLong.read(buf),
            FfiConverterBoolean.read(buf),
        )
    }

    /**
     * The size grows with the number of rows, the length of every string and the length of both
     * Long lists, so it is recomputed for each value.
     */
    override fun allocationSize(value: SuppliersList) = (
            FfiConverterSequenceTypeSupplierListRow.allocationSize(value.`rows`) +
            FfiConverterLong.allocationSize(value.`total`) +
            FfiConverterString.allocationSize(value.`sort`) +
            FfiConverterString.allocationSize(value.`order`) +
            FfiConverterBoolean.allocationSize(value.`sorted`) +
            FfiConverterString.allocationSize(value.`search`) +
            FfiConverterLong.allocationSize(value.`limit`) +
            FfiConverterLong.allocationSize(value.`offset`) +
            FfiConverterLong.allocationSize(value.`page`) +
            FfiConverterLong.allocationSize(value.`pages`) +
            FfiConverterSequenceLong.allocationSize(value.`pageLinks`) +
            FfiConverterSequenceLong.allocationSize(value.`pageSizes`) +
            FfiConverterBoolean.allocationSize(value.`narrowed`)
    )

    override fun write(value: SuppliersList, buf: ByteBuffer) {
        FfiConverterSequenceTypeSupplierListRow.write(value.`rows`, buf)
        FfiConverterLong.write(value.`total`, buf)
        FfiConverterString.write(value.`sort`, buf)
        FfiConverterString.write(value.`order`, buf)
        FfiConverterBoolean.write(value.`sorted`, buf)
        FfiConverterString.write(value.`search`, buf)
        FfiConverterLong.write(value.`limit`, buf)
        FfiConverterLong.write(value.`offset`, buf)
        FfiConverterLong.write(value.`page`, buf)
        FfiConverterLong.write(value.`pages`, buf)
        FfiConverterSequenceLong.write(value.`pageLinks`, buf)
        FfiConverterSequenceLong.write(value.`pageSizes`, buf)
        FfiConverterBoolean.write(value.`narrowed`, buf)
    }
}
