/*
 * Serializes an ActivityCsv record as two strings then a Long, with fileName, text and rows in
 * that order in every method.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeActivityCsv: FfiConverterRustBuffer<ActivityCsv> {
    override fun read(buf: ByteBuffer): ActivityCsv {
        return ActivityCsv(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterLong.read(buf),
        )
    }

    /**
     * The String parts are upper bounds: a 5-character fileName counts 4 + 5 times 3 = 19 bytes,
     * however few it actually encodes to.
     */
    override fun allocationSize(value: ActivityCsv) = (
            FfiConverterString.allocationSize(value.fileName) +
            FfiConverterString.allocationSize(value.text) +
            FfiConverterLong.allocationSize(value.rows)
    )

    override fun write(value: ActivityCsv, buf: ByteBuffer) {
        FfiConverterString.write(value.fileName, buf)
        FfiConverterString.write(value.text, buf)
        FfiConverterLong.write(value.rows, buf)
    }
}
