/*
 * Serializes a FreeExport into a byte buffer and back: four strings, then a sequence of tables and
 * a sequence of chunks handled by their own sequence converters, then a row count as a long. The
 * nested converters consume bytes from the same buffer, so each field's read position depends on
 * every earlier field having been read in full.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeFreeExport: FfiConverterRustBuffer<FreeExport> {
    override fun read(buf: ByteBuffer): FreeExport {
        return FreeExport(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterSequenceTypeFreeExportTable.read(buf),
            FfiConverterSequenceTypeFreeExportChunk.read(buf),
            FfiConverterLong.read(buf),
        )
    }

    /**
     * The sequence sizes cover every nested table and chunk, so this sum grows with the export's
     * contents and not just with its number of fields.
     */
    override fun allocationSize(value: FreeExport) = (
            FfiConverterString.allocationSize(value.format) +
            FfiConverterString.allocationSize(value.shopUid) +
            FfiConverterString.allocationSize(value.manifest) +
            FfiConverterString.allocationSize(value.sha256) +
            FfiConverterSequenceTypeFreeExportTable.allocationSize(value.tables) +
            FfiConverterSequenceTypeFreeExportChunk.allocationSize(value.chunks) +
            FfiConverterLong.allocationSize(value.rows)
    )

    override fun write(value: FreeExport, buf: ByteBuffer) {
            FfiConverterString.write(value.format, buf)
            FfiConverterString.write(value.shopUid, buf)
            FfiConverterString.write(value.manifest, buf)
            FfiConverterString.write(value.sha256, buf)
            FfiConverterSequenceTypeFreeExportTable.write(value.tables, buf)
            FfiConverterSequenceTypeFreeExportChunk.write(value.chunks, buf)
            FfiConverterLong.write(value.rows, buf)
    }
}
