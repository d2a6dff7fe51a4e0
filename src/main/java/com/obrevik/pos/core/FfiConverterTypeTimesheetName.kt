/*
 * Serializes TimesheetName as personId then name, mirroring the field layout of the branch
 * converter. read, allocationSize and write must keep the same field order.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeTimesheetName : FfiConverterRustBuffer<TimesheetName> {
    override fun read(buf: ByteBuffer): TimesheetName {
        return TimesheetName(
            personId = FfiConverterLong.read(buf),
            name = FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: TimesheetName) = (
            FfiConverterLong.allocationSize(value.personId) +
            FfiConverterString.allocationSize(value.name)
    )

    /**
     * Both fields are required here, so no optional marker is written.
     */
    override fun write(value: TimesheetName, buf: ByteBuffer) {
            FfiConverterLong.write(value.personId, buf)
            FfiConverterString.write(value.name, buf)
    }
}
