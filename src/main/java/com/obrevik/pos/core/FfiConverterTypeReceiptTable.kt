/*
 * Converts a ReceiptTable to and from its buffer form as six consecutive fields: id, the column
 * list, width, the centered flag and the two spacing values. read rebuilds the table positionally
 * from the fields in the order write emits them. allocationSize sums the same six sizes ahead of
 * writing.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeReceiptTable: FfiConverterRustBuffer<ReceiptTable> {
    override fun read(buf: ByteBuffer): ReceiptTable {
        return ReceiptTable(
            FfiConverterString.read(buf),
            FfiConverterSequenceLong.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterLong.read(buf),
        )
    }

    override fun allocationSize(value: ReceiptTable) = (
            FfiConverterString.allocationSize(value.`id`) +
            FfiConverterSequenceLong.allocationSize(value.`columns`) +
            FfiConverterLong.allocationSize(value.`width`) +
            FfiConverterBoolean.allocationSize(value.`centered`) +
            FfiConverterLong.allocationSize(value.`spaceAbove`) +
            FfiConverterLong.allocationSize(value.`spaceBelow`)
    )

    override fun write(value: ReceiptTable, buf: ByteBuffer) {
        FfiConverterString.write(value.`id`, buf)
        // The columns list sits second, so every later field starts where its encoding ends.
        // allocationSize must therefore count that encoding in full, or width and the remaining
        // fields would be mis-sized.
        FfiConverterSequenceLong.write(value.`columns`, buf)
        FfiConverterLong.write(value.`width`, buf)
        FfiConverterBoolean.write(value.`centered`, buf)
        FfiConverterLong.write(value.`spaceAbove`, buf)
        FfiConverterLong.write(value.`spaceBelow`, buf)
    }
}
