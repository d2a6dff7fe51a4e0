/*
 * Moves DraftCheckPage lists through the buffer as an Int length followed by each page in list
 * order, encoded by FfiConverterTypeDraftCheckPage.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeDraftCheckPage: FfiConverterRustBuffer<List<DraftCheckPage>> {
    override fun read(buf: ByteBuffer): List<DraftCheckPage> {
        val len = buf.getInt()
        return List<DraftCheckPage>(len) {
            FfiConverterTypeDraftCheckPage.read(buf)
        }
    }

    override fun allocationSize(value: List<DraftCheckPage>): ULong {
        val sizeForLength = 4UL
        // Per-page sizes come from the element converter, so the total matches what write emits.
        val sizeForItems = value.map { FfiConverterTypeDraftCheckPage.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<DraftCheckPage>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.iterator().forEach {
            FfiConverterTypeDraftCheckPage.write(it, buf)
        }
    }
}
