/*
 * Converts TimesheetPerson records, which hold an id, a name, a list of days, minutes and a total,
 * to and from a ByteBuffer. Each day is handled by the day sequence converter, so a person nests
 * days, and each day nests punches. read, allocationSize and write must keep the same field order.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeTimesheetPerson : FfiConverterRustBuffer<TimesheetPerson> {
    override fun read(buf: ByteBuffer): TimesheetPerson {
        return TimesheetPerson(
            personId = FfiConverterLong.read(buf),
            name = FfiConverterString.read(buf),
            days = FfiConverterSequenceTypeTimesheetDay.read(buf),
            minutes = FfiConverterLong.read(buf),
            total = FfiConverterString.read(buf),
        )
    }

    /**
     * The size includes every nested day and punch, so a person with many days needs a much larger
     * buffer.
     */
    override fun allocationSize(value: TimesheetPerson) = (
            FfiConverterLong.allocationSize(value.personId) +
            FfiConverterString.allocationSize(value.name) +
            FfiConverterSequenceTypeTimesheetDay.allocationSize(value.days) +
            FfiConverterLong.allocationSize(value.minutes) +
            FfiConverterString.allocationSize(value.total)
    )

    override fun write(value: TimesheetPerson, buf: ByteBuffer) {
            FfiConverterLong.write(value.personId, buf)
            FfiConverterString.write(value.name, buf)
            // Days are written before minutes and total, matching the order in read, because later
            // fields are found only by their position after the list.
            FfiConverterSequenceTypeTimesheetDay.write(value.days, buf)
            FfiConverterLong.write(value.minutes, buf)
            FfiConverterString.write(value.total, buf)
    }
}
