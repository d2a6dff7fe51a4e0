/*
 * Reads and writes lists of SupplierSuggestion in a ByteBuffer. The layout is a 4-byte count and
 * then each element, encoded by FfiConverterTypeSupplierSuggestion.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeSupplierSuggestion: FfiConverterRustBuffer<List<SupplierSuggestion>> {
    override fun read(buf: ByteBuffer): List<SupplierSuggestion> {
        val len = buf.getInt()
        // Elements are read one after another, and each call moves the buffer position past the
        // element before it.
        return List<SupplierSuggestion>(len) {
            FfiConverterTypeSupplierSuggestion.read(buf)
        }
    }

    override fun allocationSize(value: List<SupplierSuggestion>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeSupplierSuggestion.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<SupplierSuggestion>, buf: ByteBuffer) {
        buf.putInt(value.size)
        // The buffer needs at least allocationSize bytes remaining, or the writes throw
        // BufferOverflowException.
        value.iterator().forEach {
            FfiConverterTypeSupplierSuggestion.write(it, buf)
        }
    }
}
