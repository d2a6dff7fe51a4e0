/*
 * Converts a TabError to and from a byte buffer as a Long row, the field and key Strings, then a
 * sequence of word parts for args. All three methods handle these four fields in the same order.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeTabError : FfiConverterRustBuffer<TabError> {
    override fun read(buf: ByteBuffer): TabError =
        TabError(
            FfiConverterLong.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterSequenceTypeWordPart.read(buf),
        )

    override fun allocationSize(
        value: TabError,
    ): ULong =
        (
            FfiConverterLong.allocationSize(value.`row`)
            + FfiConverterString.allocationSize(value.`field`)
            + FfiConverterString.allocationSize(value.`key`)
            + FfiConverterSequenceTypeWordPart.allocationSize(value.`args`)
        )

    override fun write(
        value: TabError,
        buf: ByteBuffer,
    ) {
        FfiConverterLong.write(value.`row`, buf)
        // field and key are both Strings, so swapping their order in only one method would compile
        // but exchange their values.
        FfiConverterString.write(value.`field`, buf)
        FfiConverterString.write(value.`key`, buf)
        FfiConverterSequenceTypeWordPart.write(value.`args`, buf)
    }
}
