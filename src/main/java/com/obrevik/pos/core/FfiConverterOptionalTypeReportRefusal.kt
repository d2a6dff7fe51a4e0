/*
 * Converts a nullable ReportRefusal to and from a byte buffer, using a presence tag and passing
 * the value itself to FfiConverterTypeReportRefusal. allocationSize and write count the same
 * bytes.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * Null is a single 0 byte; otherwise a 1 byte is followed by the value.
 */
public object FfiConverterOptionalTypeReportRefusal: FfiConverterRustBuffer<ReportRefusal?> {
    override fun read(buf: ByteBuffer): ReportRefusal? {
        // The tag byte is consumed before the check, so the buffer is left at the value's first
        // byte. Any nonzero tag means present.
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeReportRefusal.read(buf)
    }

    override fun allocationSize(value: ReportRefusal?): ULong {
        if (value == null) {
            return 1UL
        } else {
            // For example, a 12-byte value needs 13 bytes.
            return 1UL + FfiConverterTypeReportRefusal.allocationSize(value)
        }
    }

    override fun write(value: ReportRefusal?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterTypeReportRefusal.write(value, buf)
        }
    }
}
