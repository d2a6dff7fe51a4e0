/*
 * Encodes a list of CustomerSuggestion values as an Int count followed by each suggestion's bytes,
 * and decodes the same layout back into a list.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * @suppress
 */
public object FfiConverterSequenceTypeCustomerSuggestion: FfiConverterRustBuffer<List<CustomerSuggestion>> {
    override fun read(buf: ByteBuffer): List<CustomerSuggestion> {
        val len = buf.getInt()
        return List<CustomerSuggestion>(len) {
            FfiConverterTypeCustomerSuggestion.read(buf)
        }
    }

    override fun allocationSize(value: List<CustomerSuggestion>): ULong {
        val sizeForLength = 4UL
        // For two suggestions of 12 and 20 bytes this is 32, giving 36 once the count is added.
        val sizeForItems = value.map { FfiConverterTypeCustomerSuggestion.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<CustomerSuggestion>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.iterator().forEach {
            FfiConverterTypeCustomerSuggestion.write(it, buf)
        }
    }
}
