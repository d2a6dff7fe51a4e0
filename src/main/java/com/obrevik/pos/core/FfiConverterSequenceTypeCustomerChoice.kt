/*
 * Serializes a list of CustomerChoice values into a byte buffer as a count followed by the
 * elements, and rebuilds the list from that same layout.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * @suppress
 */
public object FfiConverterSequenceTypeCustomerChoice: FfiConverterRustBuffer<List<CustomerChoice>> {
    override fun read(buf: ByteBuffer): List<CustomerChoice> {
        val len = buf.getInt()
        return List<CustomerChoice>(len) {
            FfiConverterTypeCustomerChoice.read(buf)
        }
    }

    override fun allocationSize(value: List<CustomerChoice>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeCustomerChoice.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<CustomerChoice>, buf: ByteBuffer) {
        // The count goes first because read takes the leading Int as how many elements to decode.
        buf.putInt(value.size)
        value.iterator().forEach {
            FfiConverterTypeCustomerChoice.write(it, buf)
        }
    }
}
