/*
 * Serializes a ReceiptPart as four consecutive fields: key, the args list, text and the bold flag.
 * read, write and allocationSize walk these fields in one shared order. read fills the constructor
 * by position, so reordering a field in any one method shifts every field after it.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeReceiptPart: FfiConverterRustBuffer<ReceiptPart> {
    override fun read(buf: ByteBuffer): ReceiptPart {
        return ReceiptPart(
            FfiConverterString.read(buf),
            FfiConverterSequenceString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterBoolean.read(buf),
        )
    }

    override fun allocationSize(value: ReceiptPart) = (
            FfiConverterString.allocationSize(value.`key`) +
            FfiConverterSequenceString.allocationSize(value.`args`) +
            FfiConverterString.allocationSize(value.`text`) +
            FfiConverterBoolean.allocationSize(value.`bold`)
    )

    override fun write(value: ReceiptPart, buf: ByteBuffer) {
        FfiConverterString.write(value.`key`, buf)
        FfiConverterSequenceString.write(value.`args`, buf)
        FfiConverterString.write(value.`text`, buf)
        FfiConverterBoolean.write(value.`bold`, buf)
    }
}
