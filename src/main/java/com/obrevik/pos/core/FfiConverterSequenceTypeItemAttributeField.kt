/*
 * Reads and writes a list of ItemAttributeField as a 4-byte count followed by the fields, each
 * encoded by FfiConverterTypeItemAttributeField.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeItemAttributeField: FfiConverterRustBuffer<List<ItemAttributeField>> {
    override fun read(buf: ByteBuffer): List<ItemAttributeField> {
        val len = buf.getInt()
        return List<ItemAttributeField>(len) {
            FfiConverterTypeItemAttributeField.read(buf)
        }
    }

    override fun allocationSize(value: List<ItemAttributeField>): ULong {
        val sizeForLength = 4UL
        // The total is the 4 count bytes plus each field's reported size, matching what write
        // emits when those element sizes are exact.
        val sizeForItems = value.map { FfiConverterTypeItemAttributeField.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<ItemAttributeField>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeItemAttributeField.write(it, buf)
        }
    }
}
