/*
 * Moves a list of ReasonChoice across the buffer boundary as an Int count plus each element's
 * encoding from FfiConverterTypeReasonChoice. The order of reads matches the order of writes.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeReasonChoice: FfiConverterRustBuffer<List<ReasonChoice>> {
    override fun read(buf: ByteBuffer): List<ReasonChoice> {
        val len = buf.getInt()
        return List<ReasonChoice>(len) {
            FfiConverterTypeReasonChoice.read(buf)
        }
    }

    override fun allocationSize(value: List<ReasonChoice>): ULong {
        // The length prefix always costs 4 bytes, because it is written with putInt and read with
        // getInt.
        val sizeForLength = 4UL
        val sizeForItems = value.sumOf { FfiConverterTypeReasonChoice.allocationSize(it) }
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<ReasonChoice>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeReasonChoice.write(it, buf)
        }
    }
}
