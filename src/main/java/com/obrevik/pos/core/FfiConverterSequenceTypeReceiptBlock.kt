/*
 * Converts a list of ReceiptBlock to and from a buffer as an Int count followed by each block
 * encoded by FfiConverterTypeReceiptBlock. Sizing, writing and reading all follow this same
 * layout.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeReceiptBlock: FfiConverterRustBuffer<List<ReceiptBlock>> {
    override fun read(buf: ByteBuffer): List<ReceiptBlock> {
        val len = buf.getInt()
        return List<ReceiptBlock>(len) {
            FfiConverterTypeReceiptBlock.read(buf)
        }
    }

    override fun allocationSize(value: List<ReceiptBlock>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.sumOf { FfiConverterTypeReceiptBlock.allocationSize(it) }
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<ReceiptBlock>, buf: ByteBuffer) {
        // The element count must come before the elements, matching the getInt that read performs
        // first.
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeReceiptBlock.write(it, buf)
        }
    }
}
