/*
 * Encodes a list of PhonePerson as a 4-byte element count followed by each element's bytes in list
 * order. Every element goes through FfiConverterTypePhonePerson, and read must mirror write
 * exactly.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterSequenceTypePhonePerson: FfiConverterRustBuffer<List<PhonePerson>> {
    override fun read(buf: ByteBuffer): List<PhonePerson> {
        val len = buf.getInt()
        // A negative count makes the List constructor throw IllegalArgumentException.
        return List<PhonePerson>(len) {
            FfiConverterTypePhonePerson.read(buf)
        }
    }

    override fun allocationSize(value: List<PhonePerson>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.sumOf { FfiConverterTypePhonePerson.allocationSize(it) }
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<PhonePerson>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypePhonePerson.write(it, buf)
        }
    }
}
