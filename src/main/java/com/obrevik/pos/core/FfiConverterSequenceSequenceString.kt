/*
 * Nests sequences: the outer list gets an Int count, and each inner List<String> is read or
 * written whole by FfiConverterSequenceString before the next one starts.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterSequenceSequenceString: FfiConverterRustBuffer<List<List<String>>> {
    override fun read(buf: ByteBuffer): List<List<String>> {
        val len = buf.getInt()
        return List<List<String>>(len) {
            FfiConverterSequenceString.read(buf)
        }
    }

    override fun allocationSize(value: List<List<String>>): ULong {
        val sizeForLength = 4UL
        // Sums the sizes FfiConverterSequenceString reports for each inner list; for an empty
        // outer list the total is just the 4 count bytes.
        val sizeForItems = value.map { FfiConverterSequenceString.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<List<String>>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.iterator().forEach {
            FfiConverterSequenceString.write(it, buf)
        }
    }
}
