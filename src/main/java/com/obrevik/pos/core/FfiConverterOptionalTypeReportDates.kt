/*
 * Converts a nullable ReportDates to and from a byte buffer, using a presence tag and leaving the
 * value's own bytes to FfiConverterTypeReportDates. allocationSize counts exactly the bytes that
 * write puts.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * Null is a single 0 byte; otherwise a 1 byte is followed by the value.
 */
public object FfiConverterOptionalTypeReportDates: FfiConverterRustBuffer<ReportDates?> {
    override fun read(buf: ByteBuffer): ReportDates? {
        // The tag byte is consumed before the check. Any tag other than 0 counts as present.
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeReportDates.read(buf)
    }

    override fun allocationSize(value: ReportDates?): ULong {
        if (value == null) {
            return 1UL
        } else {
            // For example, a value whose own encoding is 20 bytes needs 21 here.
            return 1UL + FfiConverterTypeReportDates.allocationSize(value)
        }
    }

    override fun write(value: ReportDates?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterTypeReportDates.write(value, buf)
        }
    }
}
