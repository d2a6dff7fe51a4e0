/*
 * Converts lists of SupplierChoice to and from a byte buffer, writing an Int element count first
 * and then each element in list order through FfiConverterTypeSupplierChoice.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeSupplierChoice: FfiConverterRustBuffer<List<SupplierChoice>> {
    override fun read(buf: ByteBuffer): List<SupplierChoice> {
        val len = buf.getInt()
        return List<SupplierChoice>(len) {
            FfiConverterTypeSupplierChoice.read(buf)
        }
    }

    override fun allocationSize(value: List<SupplierChoice>): ULong {
        // Covers the Int count, so an empty list needs 4 bytes and two elements of 9 and 7 bytes
        // need 20.
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeSupplierChoice.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<SupplierChoice>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.iterator().forEach {
            FfiConverterTypeSupplierChoice.write(it, buf)
        }
    }
}
