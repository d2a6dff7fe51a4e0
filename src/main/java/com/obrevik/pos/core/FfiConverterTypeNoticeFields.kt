/*
 * Serializes NoticeFields into a ByteBuffer and back as four strings followed by a string sequence
 * for employees. The NoticeForm converter also uses it as a nested step in the middle of its own
 * field order.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeNoticeFields: FfiConverterRustBuffer<NoticeFields> {
    override fun read(buf: ByteBuffer): NoticeFields {
        return NoticeFields(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterSequenceString.read(buf),
            )
    }

    override fun allocationSize(value: NoticeFields) = (
            FfiConverterString.allocationSize(value.`title`) +
            FfiConverterString.allocationSize(value.`category`) +
            FfiConverterString.allocationSize(value.`stockLocation`) +
            FfiConverterString.allocationSize(value.`message`) +
            FfiConverterSequenceString.allocationSize(value.`employees`)
    )

    /**
     * The four leading strings look the same in the data, so only their position keeps title,
     * category, stockLocation and message apart.
     */
    override fun write(value: NoticeFields, buf: ByteBuffer) {
            FfiConverterString.write(value.`title`, buf)
            FfiConverterString.write(value.`category`, buf)
            FfiConverterString.write(value.`stockLocation`, buf)
            FfiConverterString.write(value.`message`, buf)
            FfiConverterSequenceString.write(value.`employees`, buf)
    }
}
