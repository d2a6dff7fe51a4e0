/*
 * Round-trips lists of WalletClosingLine through a buffer: the size prefix comes first, then each
 * line's bytes in list order.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/** Converts a length-prefixed sequence of `WalletClosingLine` records. */
public object FfiConverterSequenceTypeWalletClosingLine: FfiConverterRustBuffer<List<WalletClosingLine>> {
    override fun read(buf: ByteBuffer): List<WalletClosingLine> {
        // The count is used as read; a value that does not match the data misaligns every
        // following read, and a negative one makes List throw.
        val len = buf.getInt()
        return List<WalletClosingLine>(len) {
            FfiConverterTypeWalletClosingLine.read(buf)
        }
    }

    override fun allocationSize(value: List<WalletClosingLine>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeWalletClosingLine.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<WalletClosingLine>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeWalletClosingLine.write(it, buf)
        }
    }
}
