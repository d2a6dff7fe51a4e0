/*
 * Handles lists of WalletToCount with the shared sequence layout of an Int count and then the
 * elements, each encoded by FfiConverterTypeWalletToCount.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/** Converts a length-prefixed sequence of `WalletToCount` records. */
public object FfiConverterSequenceTypeWalletToCount: FfiConverterRustBuffer<List<WalletToCount>> {
    override fun read(buf: ByteBuffer): List<WalletToCount> {
        val len = buf.getInt()
        return List<WalletToCount>(len) {
            FfiConverterTypeWalletToCount.read(buf)
        }
    }

    override fun allocationSize(value: List<WalletToCount>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeWalletToCount.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<WalletToCount>, buf: ByteBuffer) {
        // Writing value.size before the elements lets read know how many to decode, since nothing
        // else marks where the sequence ends.
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeWalletToCount.write(it, buf)
        }
    }
}
