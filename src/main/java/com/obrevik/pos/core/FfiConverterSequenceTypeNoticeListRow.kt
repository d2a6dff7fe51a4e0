/*
 * Serializes lists of NoticeListRow as a 4-byte count followed by each element in order, handing
 * every element to FfiConverterTypeNoticeListRow; read, write and allocationSize must agree on
 * this layout.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeNoticeListRow: FfiConverterRustBuffer<List<NoticeListRow>> {
    override fun read(buf: ByteBuffer): List<NoticeListRow> {
        val len = buf.getInt()
        // Elements are read one after another, each advancing the buffer position; a negative
        // count makes List throw IllegalArgumentException.
        return List<NoticeListRow>(len) {
            FfiConverterTypeNoticeListRow.read(buf)
        }
    }

    override fun allocationSize(value: List<NoticeListRow>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.sumOf { FfiConverterTypeNoticeListRow.allocationSize(it) }
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<NoticeListRow>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.iterator().forEach {
            FfiConverterTypeNoticeListRow.write(it, buf)
        }
    }
}
