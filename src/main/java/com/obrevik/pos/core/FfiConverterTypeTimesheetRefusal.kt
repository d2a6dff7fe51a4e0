/*
 * Converts TimesheetRefusal records to and from a ByteBuffer: a Long person id followed by four
 * strings, in an order shared by read, allocationSize and write.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeTimesheetRefusal : FfiConverterRustBuffer<TimesheetRefusal> {
    override fun read(buf: ByteBuffer): TimesheetRefusal {
        // The field `when` needs backticks because it is a Kotlin keyword.
        return TimesheetRefusal(
            personId = FfiConverterLong.read(buf),
            name = FfiConverterString.read(buf),
            `when` = FfiConverterString.read(buf),
            reasonKey = FfiConverterString.read(buf),
            far = FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: TimesheetRefusal) = (
            FfiConverterLong.allocationSize(value.personId) +
            FfiConverterString.allocationSize(value.name) +
            FfiConverterString.allocationSize(value.`when`) +
            FfiConverterString.allocationSize(value.reasonKey) +
            FfiConverterString.allocationSize(value.far)
    )

    /**
     * All five fields are required and written in read's order. Swapping any two of the string
     * writes would still decode without error, but into the wrong fields.
     */
    override fun write(value: TimesheetRefusal, buf: ByteBuffer) {
            FfiConverterLong.write(value.personId, buf)
            FfiConverterString.write(value.name, buf)
            FfiConverterString.write(value.`when`, buf)
            FfiConverterString.write(value.reasonKey, buf)
            FfiConverterString.write(value.far, buf)
    }
}
