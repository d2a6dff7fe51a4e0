/*
 * Converts ReportDates to and from a ByteBuffer. write puts start, end, withTime, ranges,
 * dateFormat and timeFormat in that order, and read takes them back in the same order.
 * allocationSize adds up each field's size so a buffer can be sized before write.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeReportDates: FfiConverterRustBuffer<ReportDates> {
    override fun read(buf: ByteBuffer): ReportDates {
        // Four of the six fields are Strings, so a reordering among start, end, dateFormat and
        // timeFormat would still compile yet put each value in the wrong field.
        return ReportDates(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterSequenceTypeDateRange.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: ReportDates) = (
            FfiConverterString.allocationSize(value.start) +
            FfiConverterString.allocationSize(value.end) +
            FfiConverterBoolean.allocationSize(value.withTime) +
            FfiConverterSequenceTypeDateRange.allocationSize(value.ranges) +
            FfiConverterString.allocationSize(value.dateFormat) +
            FfiConverterString.allocationSize(value.timeFormat)
    )

    override fun write(value: ReportDates, buf: ByteBuffer) {
            FfiConverterString.write(value.start, buf)
            FfiConverterString.write(value.end, buf)
            FfiConverterBoolean.write(value.withTime, buf)
            FfiConverterSequenceTypeDateRange.write(value.ranges, buf)
            FfiConverterString.write(value.dateFormat, buf)
            FfiConverterString.write(value.timeFormat, buf)
    }
}
