/*
 * Reads and writes a FreeExportTable as a string name, a long row count and a sequence of longs
 * named chunks, in the same order across read, write and allocationSize.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeFreeExportTable: FfiConverterRustBuffer<FreeExportTable> {
    override fun read(buf: ByteBuffer): FreeExportTable {
        return FreeExportTable(
            FfiConverterString.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterSequenceLong.read(buf),
        )
    }

    /**
     * An empty chunks list still costs the sequence's count prefix, so the size is never just name
     * plus rows.
     */
    override fun allocationSize(value: FreeExportTable) = (
            FfiConverterString.allocationSize(value.name) +
            FfiConverterLong.allocationSize(value.rows) +
            FfiConverterSequenceLong.allocationSize(value.chunks)
    )

    override fun write(value: FreeExportTable, buf: ByteBuffer) {
            FfiConverterString.write(value.name, buf)
            FfiConverterLong.write(value.rows, buf)
            FfiConverterSequenceLong.write(value.chunks, buf)
    }
}
