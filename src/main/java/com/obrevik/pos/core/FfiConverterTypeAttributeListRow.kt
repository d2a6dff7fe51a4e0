/*
 * Converts an AttributeListRow to and from buffer bytes as six fields in a fixed order:
 * definitionId, name, kind, the WordPart sequence held in visibility, group, and the deleted flag.
 * read, allocationSize and write all walk that same order, so a change to one must be mirrored in
 * the other two.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

object FfiConverterTypeAttributeListRow: FfiConverterRustBuffer<AttributeListRow> {
    override fun read(buf: ByteBuffer): AttributeListRow {
        // The three String reads are distinguished only by position. Swapping name, kind or group
        // here would silently mix them up rather than fail.
        return AttributeListRow(
            FfiConverterLong.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterSequenceTypeWordPart.read(buf),
            FfiConverterString.read(buf),
            FfiConverterBoolean.read(buf),
        )
    }

    override fun allocationSize(value: AttributeListRow) = (
            FfiConverterLong.allocationSize(value.definitionId) +
            FfiConverterString.allocationSize(value.name) +
            FfiConverterString.allocationSize(value.kind) +
            FfiConverterSequenceTypeWordPart.allocationSize(value.visibility) +
            FfiConverterString.allocationSize(value.group) +
            FfiConverterBoolean.allocationSize(value.deleted)
    )

    override fun write(value: AttributeListRow, buf: ByteBuffer) {
        FfiConverterLong.write(value.definitionId, buf)
        FfiConverterString.write(value.name, buf)
        FfiConverterString.write(value.kind, buf)
        FfiConverterSequenceTypeWordPart.write(value.visibility, buf)
        FfiConverterString.write(value.group, buf)
        FfiConverterBoolean.write(value.deleted, buf)
    }
}
