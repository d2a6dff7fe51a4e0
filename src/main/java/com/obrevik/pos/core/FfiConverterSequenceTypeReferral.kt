/*
 * Converts List<Referral> to and from a buffer layout of an Int count followed by each Referral,
 * encoded in sequence by FfiConverterTypeReferral.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeReferral : FfiConverterRustBuffer<List<Referral>> {
    override fun read(buf: ByteBuffer): List<Referral> {
        val len = buf.getInt()
        return List<Referral>(len) {
            FfiConverterTypeReferral.read(buf)
        }
    }

    /**
     * For example, an empty list needs exactly 4 bytes, which hold only the count.
     */
    override fun allocationSize(value: List<Referral>) = 4UL + value.map { 
        FfiConverterTypeReferral.allocationSize(it)
    }.sum()

    override fun write(value: List<Referral>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.iterator().forEach {
            FfiConverterTypeReferral.write(it, buf)
        }
    }
}
