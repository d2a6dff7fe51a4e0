/*
 * Reads and writes an ItemAttributeField as a Long definitionId, then five strings, then a list of
 * Choice options. read, allocationSize and write all follow that order.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeItemAttributeField: FfiConverterRustBuffer<ItemAttributeField> {
    override fun read(buf: ByteBuffer): ItemAttributeField {
        // The five string reads share one type, so their position alone decides which constructor
        // parameter gets name, unit, label, kind and value; swapping two of them here would
        // quietly mix up those fields.
        return ItemAttributeField(
            FfiConverterLong.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterSequenceTypeChoice.read(buf),
        )
    }

    /**
     * The total is the sum of each field's own size, so it grows with the string lengths and with
     * the number of options.
     */
    override fun allocationSize(value: ItemAttributeField) = (
            FfiConverterLong.allocationSize(value.`definitionId`) +
            FfiConverterString.allocationSize(value.`name`) +
            FfiConverterString.allocationSize(value.`unit`) +
            FfiConverterString.allocationSize(value.`label`) +
            FfiConverterString.allocationSize(value.`kind`) +
            FfiConverterString.allocationSize(value.`value`) +
            FfiConverterSequenceTypeChoice.allocationSize(value.`options`)
    )

    override fun write(value: ItemAttributeField, buf: ByteBuffer) {
            FfiConverterLong.write(value.`definitionId`, buf)
            FfiConverterString.write(value.`name`, buf)
            FfiConverterString.write(value.`unit`, buf)
            FfiConverterString.write(value.`label`, buf)
            FfiConverterString.write(value.`kind`, buf)
            FfiConverterString.write(value.`value`, buf)
            FfiConverterSequenceTypeChoice.write(value.`options`, buf)
    }
}
