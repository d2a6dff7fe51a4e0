/*
 * Serializes TimesheetQuery as two optional strings, from and to, followed by a required location
 * id. read, allocationSize and write must keep the same field order.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeTimesheetQuery : FfiConverterRustBuffer<TimesheetQuery> {
    /**
     * Either bound can be null and still reads back as null. location is always present as a plain
     * Long.
     */
    override fun read(buf: ByteBuffer): TimesheetQuery {
        return TimesheetQuery(
            from = FfiConverterOptionalString.read(buf),
            to = FfiConverterOptionalString.read(buf),
            location = FfiConverterLong.read(buf),
        )
    }

    override fun allocationSize(value: TimesheetQuery) = (
            FfiConverterOptionalString.allocationSize(value.from) +
            FfiConverterOptionalString.allocationSize(value.to) +
            FfiConverterLong.allocationSize(value.location)
    )

    /**
     * The two optional bounds come first, so the location's position in the buffer depends on
     * whether they hold values.
     */
    override fun write(value: TimesheetQuery, buf: ByteBuffer) {
            FfiConverterOptionalString.write(value.from, buf)
            FfiConverterOptionalString.write(value.to, buf)
            FfiConverterLong.write(value.location, buf)
    }
}
