/*
 * Reads and writes ItemAttributes as two lists: first the attribute fields, which
 * FfiConverterSequenceTypeItemAttributeField hands to the per-field converter, then the addable
 * choices. Both lists are written and read in that order.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeItemAttributes: FfiConverterRustBuffer<ItemAttributes> {
    override fun read(buf: ByteBuffer): ItemAttributes {
        return ItemAttributes(
            FfiConverterSequenceTypeItemAttributeField.read(buf),
            FfiConverterSequenceTypeChoice.read(buf),
        )
    }

    override fun allocationSize(value: ItemAttributes) = (
            FfiConverterSequenceTypeItemAttributeField.allocationSize(value.`fields`) +
            FfiConverterSequenceTypeChoice.allocationSize(value.`addable`)
    )

    override fun write(value: ItemAttributes, buf: ByteBuffer) {
            FfiConverterSequenceTypeItemAttributeField.write(value.`fields`, buf)
            FfiConverterSequenceTypeChoice.write(value.`addable`, buf)
    }
}
