/*
 * Reads and writes a HomeWave as two strings, line and area, followed by its points list, which
 * FfiConverterSequenceTypeHomePoint handles. Because points comes last, read reaches it only after
 * both strings have been taken from the buffer.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeHomeWave: FfiConverterRustBuffer<HomeWave> {
    override fun read(buf: ByteBuffer): HomeWave {
        return HomeWave(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterSequenceTypeHomePoint.read(buf),
        )
    }

    override fun allocationSize(value: HomeWave) = (
            FfiConverterString.allocationSize(value.`line`) +
            FfiConverterString.allocationSize(value.`area`) +
            FfiConverterSequenceTypeHomePoint.allocationSize(value.`points`)
    )

    override fun write(value: HomeWave, buf: ByteBuffer) {
            FfiConverterString.write(value.`line`, buf)
            FfiConverterString.write(value.`area`, buf)
            FfiConverterSequenceTypeHomePoint.write(value.`points`, buf)
    }
}
