/*
 * Converts a QrMatrix to and from a ByteBuffer as its size and then its dark sequence, one field
 * after the other.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeQrMatrix: FfiConverterRustBuffer<QrMatrix> {
    override fun read(buf: ByteBuffer): QrMatrix {
        return QrMatrix(
            FfiConverterLong.read(buf),
            FfiConverterSequenceBoolean.read(buf),
        )
    }

    /**
     * The byte count is the sum of the two fields' own counts, so it covers exactly what write
     * emits.
     */
    override fun allocationSize(value: QrMatrix) = (
            FfiConverterLong.allocationSize(value.`size`) +
            FfiConverterSequenceBoolean.allocationSize(value.`dark`)
    )

    override fun write(value: QrMatrix, buf: ByteBuffer) {
            FfiConverterLong.write(value.`size`, buf)
            FfiConverterSequenceBoolean.write(value.`dark`, buf)
    }
}
