/*
 * Converts a TimesheetScreen to and from a ByteBuffer as nine fields in a fixed order: two
 * strings, an optional long, branch and person sequences, a second optional long, a refusal
 * sequence, a boolean and a name sequence. Each field is handed to its own converter, and read,
 * allocationSize and write all walk the same order. A change to one of these methods must be made
 * in the other two, and in whatever produces or consumes these bytes, or every later field is read
 * from the wrong offset.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeTimesheetScreen : FfiConverterRustBuffer<TimesheetScreen> {
    override fun read(buf: ByteBuffer): TimesheetScreen {
        // The arguments are positional, so each read must match the constructor parameter in the
        // same place and take bytes in the order write puts them.
        return TimesheetScreen(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterOptionalLong.read(buf),
            FfiConverterSequenceTypeTimesheetBranch.read(buf),
            FfiConverterSequenceTypeTimesheetPerson.read(buf),
            FfiConverterOptionalLong.read(buf),
            FfiConverterSequenceTypeTimesheetRefusal.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterSequenceTypeTimesheetName.read(buf),
        )
    }

    /**
     * Sums the encoded size of each field so a buffer can be sized before write. A total lower
     * than what write emits leaves too little room.
     */
    override fun allocationSize(value: TimesheetScreen) = (
            FfiConverterString.allocationSize(value.from) +
            FfiConverterString.allocationSize(value.to) +
            FfiConverterOptionalLong.allocationSize(value.location) +
            FfiConverterSequenceTypeTimesheetBranch.allocationSize(value.branches) +
            FfiConverterSequenceTypeTimesheetPerson.allocationSize(value.people) +
            FfiConverterOptionalLong.allocationSize(value.broken) +
            FfiConverterSequenceTypeTimesheetRefusal.allocationSize(value.refusals) +
            FfiConverterBoolean.allocationSize(value.serverKept) +
            FfiConverterSequenceTypeTimesheetName.allocationSize(value.names)
    )

    override fun write(value: TimesheetScreen, buf: ByteBuffer) {
            FfiConverterString.write(value.from, buf)
            FfiConverterString.write(value.to, buf)
            FfiConverterOptionalLong.write(value.location, buf)
            FfiConverterSequenceTypeTimesheetBranch.write(value.branches, buf)
            FfiConverterSequenceTypeTimesheetPerson.write(value.people, buf)
            FfiConverterOptionalLong.write(value.broken, buf)
            FfiConverterSequenceTypeTimesheetRefusal.write(value.refusals, buf)
            FfiConverterBoolean.write(value.serverKept, buf)
            FfiConverterSequenceTypeTimesheetName.write(value.names, buf)
    }
}
