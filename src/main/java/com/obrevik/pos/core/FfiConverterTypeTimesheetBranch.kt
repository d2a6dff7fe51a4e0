/*
 * Serializes TimesheetBranch as locationId then name, each through its own field converter.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeTimesheetBranch : FfiConverterRustBuffer<TimesheetBranch> {
    override fun read(buf: ByteBuffer): TimesheetBranch {
        return TimesheetBranch(
            locationId = FfiConverterLong.read(buf),
            name = FfiConverterString.read(buf),
        )
    }

    /**
     * The size is the sum of each field's size, so a buffer allocated with it fits what write puts
     * in.
     */
    override fun allocationSize(value: TimesheetBranch) = (
            FfiConverterLong.allocationSize(value.locationId) +
            FfiConverterString.allocationSize(value.name)
    )

    /**
     * Fields must go out in the same order read takes them in, or the name would decode from the
     * wrong bytes.
     */
    override fun write(value: TimesheetBranch, buf: ByteBuffer) {
            FfiConverterLong.write(value.locationId, buf)
            FfiConverterString.write(value.name, buf)
    }
}
