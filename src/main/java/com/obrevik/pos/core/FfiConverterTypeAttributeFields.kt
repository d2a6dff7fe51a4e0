/*
 * Converts an AttributeFields record as four strings followed by two string lists. name, kind,
 * group and unit are plain strings, while flags and newValues go through the sequence converter.
 * read, allocationSize and write share this order.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

object FfiConverterTypeAttributeFields: FfiConverterRustBuffer<AttributeFields> {
    /**
     * The two sequence reads come last and fill flags then newValues. Because both have the same
     * type, swapping them would compile but exchange the lists.
     */
    override fun read(buf: ByteBuffer): AttributeFields {
        return AttributeFields(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterSequenceString.read(buf),
            FfiConverterSequenceString.read(buf),
        )
    }

    override fun allocationSize(value: AttributeFields) = (
            FfiConverterString.allocationSize(value.name) +
            FfiConverterString.allocationSize(value.kind) +
            FfiConverterString.allocationSize(value.group) +
            FfiConverterString.allocationSize(value.unit) +
            FfiConverterSequenceString.allocationSize(value.flags) +
            FfiConverterSequenceString.allocationSize(value.newValues)
    )

    override fun write(value: AttributeFields, buf: ByteBuffer) {
        FfiConverterString.write(value.name, buf)
        FfiConverterString.write(value.kind, buf)
        FfiConverterString.write(value.group, buf)
        FfiConverterString.write(value.unit, buf)
        FfiConverterSequenceString.write(value.flags, buf)
        FfiConverterSequenceString.write(value.newValues, buf)
    }
}
