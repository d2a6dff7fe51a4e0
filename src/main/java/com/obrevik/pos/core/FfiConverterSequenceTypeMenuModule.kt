/*
 * Serializes a list of MenuModule as an int count followed by each module, and deserializes the
 * same layout.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeMenuModule: FfiConverterRustBuffer<List<MenuModule>> {
    override fun read(buf: ByteBuffer): List<MenuModule> {
        val len = buf.getInt()
        return List<MenuModule>(len) {
            FfiConverterTypeMenuModule.read(buf)
        }
    }

    override fun allocationSize(value: List<MenuModule>): ULong {
        val sizeForLength = 4UL
        // The total is the element sizes summed, so an empty list needs only the 4 count bytes.
        val sizeForItems = value.map { FfiConverterTypeMenuModule.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<MenuModule>, buf: ByteBuffer) {
        // The count must come before the modules, because read uses it to know how many to decode.
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeMenuModule.write(it, buf)
        }
    }
}
