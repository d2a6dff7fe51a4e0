/*
 * Converts an AttributesList to and from a ByteBuffer by handing each of its fourteen fields to
 * the matching element converter in one fixed order. read pulls the fields by position into the
 * constructor, allocationSize adds up each field's size so the caller can size the buffer, and
 * write emits the same fields in the same order. All three methods must list the fields in the
 * same order and with the same types, because nothing in the byte stream marks where one field
 * ends and the next begins.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeAttributesList: FfiConverterRustBuffer<AttributesList> {
    override fun read(buf: ByteBuffer): AttributesList {
        // Constructor arguments are positional, so each read fills the parameter in its matching
        // slot: rows first, then total, and so on until narrowed last, just as write does below.
        return AttributesList(
            FfiConverterSequenceTypeAttributeListRow.read(buf),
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
            FfiConverterString.read(buf),
            FfiConverterBoolean.read(buf),
        )
    }

    /**
     * This total must count every field that write emits, or a buffer sized from it would be too
     * small for write.
     */
    override fun allocationSize(value: AttributesList) = (
            FfiConverterSequenceTypeAttributeListRow.allocationSize(value.`rows`) +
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
            FfiConverterString.allocationSize(value.`status`) +
            FfiConverterBoolean.allocationSize(value.`narrowed`)
    )

    override fun write(value: AttributesList, buf: ByteBuffer) {
        FfiConverterSequenceTypeAttributeListRow.write(value.`rows`, buf)
        FfiConverterLong.write(value.`total`, buf)
        FfiConverterString.write(value.`sort`, buf)
        FfiConverterString.write(value.`order`, buf)
        FfiConverterBoolean.write(value.`sorted`, buf)
        FfiConverterString.write(value.`search`, buf)
        FfiConverterLong.write(value.`limit`, buf)
        FfiConverterLong.write(value.`offset`, buf)
        FfiConverterLong.write(value.`page`, buf)
        FfiConverterLong.write(value.`pages`, buf)
        // pageLinks and pageSizes are both lists of Long written back to back, so swapping them
        // would still type-check but would change what each list means when read back.
        FfiConverterSequenceLong.write(value.`pageLinks`, buf)
        FfiConverterSequenceLong.write(value.`pageSizes`, buf)
        FfiConverterString.write(value.`status`, buf)
        FfiConverterBoolean.write(value.`narrowed`, buf)
    }
}
