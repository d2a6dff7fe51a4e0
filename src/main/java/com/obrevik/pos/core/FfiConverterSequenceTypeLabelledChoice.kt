/*
 * Moves a list of LabelledChoice through a byte buffer: write puts the size as an Int and then
 * each element, and read takes the count and then that many elements.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeLabelledChoice: FfiConverterRustBuffer<List<LabelledChoice>> {
    override fun read(buf: ByteBuffer): List<LabelledChoice> {
        val len = buf.getInt()
        return List<LabelledChoice>(len) {
            FfiConverterTypeLabelledChoice.read(buf)
        }
    }

    override fun allocationSize(value: List<LabelledChoice>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeLabelledChoice.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<LabelledChoice>, buf: ByteBuffer) {
        // An empty list writes only the count 0.
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeLabelledChoice.write(it, buf)
        }
    }
}
