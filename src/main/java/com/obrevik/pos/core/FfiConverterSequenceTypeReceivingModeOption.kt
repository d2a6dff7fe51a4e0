/*
 * Converts a list of ReceivingModeOption to and from a byte buffer, delegating each element to
 * FfiConverterTypeReceivingModeOption. allocationSize sums the same bytes that write puts.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * An Int count, then the items in list order.
 */
public object FfiConverterSequenceTypeReceivingModeOption: FfiConverterRustBuffer<List<ReceivingModeOption>> {
    override fun read(buf: ByteBuffer): List<ReceivingModeOption> {
        val len = buf.getInt()
        // Elements are read in index order, and each read advances the buffer. A negative count
        // makes the list constructor throw.
        return List<ReceivingModeOption>(len) {
            FfiConverterTypeReceivingModeOption.read(buf)
        }
    }

    override fun allocationSize(value: List<ReceivingModeOption>): ULong {
        val sizeForLength = 4UL
        // For example, three options of 8 bytes each give 4 + 24 = 28. An empty list gives 4.
        val sizeForItems = value.map { FfiConverterTypeReceivingModeOption.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<ReceivingModeOption>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.iterator().forEach {
            FfiConverterTypeReceivingModeOption.write(it, buf)
        }
    }
}
