/*
 * Serializes a list of ItemTypeChoice as its size as an Int, then each element via
 * FfiConverterTypeItemTypeChoice; read reverses this in the same order.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeItemTypeChoice: FfiConverterRustBuffer<List<ItemTypeChoice>> {
    override fun read(buf: ByteBuffer): List<ItemTypeChoice> {
        // A negative count makes the List construction throw rather than return an empty list.
        val len = buf.getInt()
        return List<ItemTypeChoice>(len) {
            FfiConverterTypeItemTypeChoice.read(buf)
        }
    }

    override fun allocationSize(value: List<ItemTypeChoice>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeItemTypeChoice.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<ItemTypeChoice>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeItemTypeChoice.write(it, buf)
        }
    }
}
