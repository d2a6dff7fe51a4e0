/*
 * Converts lists of WalletChoice to and from a buffer as an Int size followed by each element's
 * encoding.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/** Converts a length-prefixed sequence of `WalletChoice` records. */
public object FfiConverterSequenceTypeWalletChoice: FfiConverterRustBuffer<List<WalletChoice>> {
    override fun read(buf: ByteBuffer): List<WalletChoice> {
        val len = buf.getInt()
        return List<WalletChoice>(len) {
            FfiConverterTypeWalletChoice.read(buf)
        }
    }

    override fun allocationSize(value: List<WalletChoice>): ULong {
        val sizeForLength = 4UL
        // Each element is sized on its own, so elements of differing encoded length are counted
        // correctly.
        val sizeForItems = value.map { FfiConverterTypeWalletChoice.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    /**
     * The buffer needs at least allocationSize(value) bytes remaining, or ByteBuffer throws
     * BufferOverflowException partway through.
     */
    override fun write(value: List<WalletChoice>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeWalletChoice.write(it, buf)
        }
    }
}
