/*
 * Writes and reads List<CashMoveLine> as an Int element count followed by each element encoded by
 * FfiConverterTypeCashMoveLine; allocationSize gives the byte total write needs.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeCashMoveLine: FfiConverterRustBuffer<List<CashMoveLine>> {
    override fun read(buf: ByteBuffer): List<CashMoveLine> {
        val len = buf.getInt()
        return List(len) {
            FfiConverterTypeCashMoveLine.read(buf)
        }
    }

    override fun allocationSize(value: List<CashMoveLine>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeCashMoveLine.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<CashMoveLine>, buf: ByteBuffer) {
        // The count must come before the elements, since read uses it to know how many to decode.
        buf.putInt(value.size)
        value.iterator().forEach {
            FfiConverterTypeCashMoveLine.write(it, buf)
        }
    }
}
