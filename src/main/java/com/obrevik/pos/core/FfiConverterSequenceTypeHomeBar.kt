/*
 * Converts lists of HomeBar to and from a buffer as a 4-byte count followed by each bar encoded by
 * FfiConverterTypeHomeBar.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeHomeBar: FfiConverterRustBuffer<List<HomeBar>> {
    override fun read(buf: ByteBuffer): List<HomeBar> {
        val len = buf.getInt()
        return List<HomeBar>(len) {
            FfiConverterTypeHomeBar.read(buf)
        }
    }

    override fun allocationSize(value: List<HomeBar>): ULong {
        val sizeForLength = 4UL
        // The total is the per-bar sizes added up, so it is exact only while
        // FfiConverterTypeHomeBar.allocationSize matches what that converter's write emits.
        val sizeForItems = value.map { FfiConverterTypeHomeBar.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<HomeBar>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.iterator().forEach {
            FfiConverterTypeHomeBar.write(it, buf)
        }
    }
}
