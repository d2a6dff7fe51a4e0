/*
 * Serializes lists of WalletAsked: write puts the list size and then every element, and read
 * rebuilds the list by reading that many elements one after another from the buffer's current
 * position.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/** Converts a length-prefixed sequence of `WalletAsked` records. */
public object FfiConverterSequenceTypeWalletAsked: FfiConverterRustBuffer<List<WalletAsked>> {
    override fun read(buf: ByteBuffer): List<WalletAsked> {
        val len = buf.getInt()
        return List<WalletAsked>(len) {
            // Each element read advances the buffer, so elements come back in the order they were
            // written.
            FfiConverterTypeWalletAsked.read(buf)
        }
    }

    override fun allocationSize(value: List<WalletAsked>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeWalletAsked.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<WalletAsked>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeWalletAsked.write(it, buf)
        }
    }
}
