/*
 * Serializes a list of ReferLevel values as a 4-byte element count followed by each element's
 * encoding in list order, with FfiConverterTypeReferLevel handling every element.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeReferLevel : FfiConverterRustBuffer<List<ReferLevel>> {
    override fun read(buf: ByteBuffer): List<ReferLevel> {
        // A negative count makes the List constructor throw IllegalArgumentException.
        val len = buf.getInt()
        return List<ReferLevel>(len) {
            FfiConverterTypeReferLevel.read(buf)
        }
    }

    override fun allocationSize(value: List<ReferLevel>) = 4UL + value.map { 
        FfiConverterTypeReferLevel.allocationSize(it)
    }.sum()

    override fun write(value: List<ReferLevel>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.iterator().forEach {
            FfiConverterTypeReferLevel.write(it, buf)
        }
    }
}
