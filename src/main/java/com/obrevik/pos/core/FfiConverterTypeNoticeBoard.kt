/*
 * Serializes NoticeBoard into a ByteBuffer and back by walking its eight fields in one fixed
 * order. Each field goes to a matching converter: sequence converters for notices and categories,
 * Long for the counters and updateKeepMonths, and String for search and category. read,
 * allocationSize and write list the same fields in the same order, so a field that is added or
 * moved must be changed in all three.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeNoticeBoard: FfiConverterRustBuffer<NoticeBoard> {
    override fun read(buf: ByteBuffer): NoticeBoard {
        // Arguments are positional, so the three Long reads fill the second, third and fourth
        // constructor parameters in turn, and write emits total, offset and shown to match.
        return NoticeBoard(
            FfiConverterSequenceTypeBoardNotice.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterSequenceTypeChoice.read(buf),
            FfiConverterLong.read(buf),
            )
    }

    override fun allocationSize(value: NoticeBoard) = (
            FfiConverterSequenceTypeBoardNotice.allocationSize(value.`notices`) +
            FfiConverterLong.allocationSize(value.`total`) +
            FfiConverterLong.allocationSize(value.`offset`) +
            FfiConverterLong.allocationSize(value.`shown`) +
            FfiConverterString.allocationSize(value.`search`) +
            FfiConverterString.allocationSize(value.`category`) +
            FfiConverterSequenceTypeChoice.allocationSize(value.`categories`) +
            FfiConverterLong.allocationSize(value.`updateKeepMonths`)
    )

    override fun write(value: NoticeBoard, buf: ByteBuffer) {
            FfiConverterSequenceTypeBoardNotice.write(value.`notices`, buf)
            FfiConverterLong.write(value.`total`, buf)
            FfiConverterLong.write(value.`offset`, buf)
            FfiConverterLong.write(value.`shown`, buf)
            FfiConverterString.write(value.`search`, buf)
            FfiConverterString.write(value.`category`, buf)
            FfiConverterSequenceTypeChoice.write(value.`categories`, buf)
            FfiConverterLong.write(value.`updateKeepMonths`, buf)
    }
}
