/*
 * Reads and writes TimesheetDay records in a ByteBuffer as six fields in a fixed order: day,
 * shown, punches, minutes, hours, open. The punches list goes through the sequence converter, so a
 * day holds a nested list whose size depends on how many punches it has. read, allocationSize and
 * write list the fields in the same order.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeTimesheetDay : FfiConverterRustBuffer<TimesheetDay> {
    override fun read(buf: ByteBuffer): TimesheetDay {
        return TimesheetDay(
            day = FfiConverterString.read(buf),
            shown = FfiConverterString.read(buf),
            punches = FfiConverterSequenceTypeTimesheetPunch.read(buf),
            minutes = FfiConverterLong.read(buf),
            hours = FfiConverterString.read(buf),
            open = FfiConverterBoolean.read(buf),
        )
    }

    /**
     * The result grows with the number of punches and the length of each string, so it is worked
     * out again for every value.
     */
    override fun allocationSize(value: TimesheetDay) = (
            FfiConverterString.allocationSize(value.day) +
            FfiConverterString.allocationSize(value.shown) +
            FfiConverterSequenceTypeTimesheetPunch.allocationSize(value.punches) +
            FfiConverterLong.allocationSize(value.minutes) +
            FfiConverterString.allocationSize(value.hours) +
            FfiConverterBoolean.allocationSize(value.open)
    )

    override fun write(value: TimesheetDay, buf: ByteBuffer) {
            FfiConverterString.write(value.day, buf)
            FfiConverterString.write(value.shown, buf)
            // The list sits between the two strings and minutes. Moving this line without moving
            // the matching read would shift every field after it.
            FfiConverterSequenceTypeTimesheetPunch.write(value.punches, buf)
            FfiConverterLong.write(value.minutes, buf)
            FfiConverterString.write(value.hours, buf)
            FfiConverterBoolean.write(value.open, buf)
    }
}
