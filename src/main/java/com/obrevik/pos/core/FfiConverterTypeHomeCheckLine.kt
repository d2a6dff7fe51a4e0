/*
 * Converts HomeCheckLine to and from a ByteBuffer: read decodes six fields, allocationSize totals
 * their sizes so the buffer can be sized, and write encodes them in the same order.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeHomeCheckLine: FfiConverterRustBuffer<HomeCheckLine> {
    override fun read(buf: ByteBuffer): HomeCheckLine {
        // The Long count sits second, between lineKey and the four trailing strings; moving it in
        // read alone would read the neighbouring fields' bytes as the wrong types.
        return HomeCheckLine(
            FfiConverterString.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: HomeCheckLine) = (
            FfiConverterString.allocationSize(value.`lineKey`) +
            FfiConverterLong.allocationSize(value.`count`) +
            FfiConverterString.allocationSize(value.`buttonKey`) +
            FfiConverterString.allocationSize(value.`module`) +
            FfiConverterString.allocationSize(value.`url`) +
            FfiConverterString.allocationSize(value.`icon`)
    )

    /**
     * Write order mirrors read: lineKey, count, then buttonKey, module, url and icon.
     */
    override fun write(value: HomeCheckLine, buf: ByteBuffer) {
        FfiConverterString.write(value.`lineKey`, buf)
        FfiConverterLong.write(value.`count`, buf)
        FfiConverterString.write(value.`buttonKey`, buf)
        FfiConverterString.write(value.`module`, buf)
        FfiConverterString.write(value.`url`, buf)
        FfiConverterString.write(value.`icon`, buf)
    }
}
