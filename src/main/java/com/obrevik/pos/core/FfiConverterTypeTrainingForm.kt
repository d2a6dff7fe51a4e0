/*
 * Carries a TrainingForm through the buffer as eleven members: a list of TimesheetBranch, two
 * strings min and max, a Long aheadDays, three address and contact strings, two string lists and
 * two Long limits. write puts them out in that order. read rebuilds the form by position from the
 * same order, and allocationSize adds up their sizes.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

object FfiConverterTypeTrainingForm : FfiConverterRustBuffer<TrainingForm> {
    /**
     * The arguments are matched by position. tracks and times are both string lists, so swapping
     * them would still parse but would mix up their values.
     */
    override fun read(buf: ByteBuffer) =
        TrainingForm(
            FfiConverterSequenceTypeTimesheetBranch.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterSequenceString.read(buf),
            FfiConverterSequenceString.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterLong.read(buf),
        )

    override fun allocationSize(value: TrainingForm) =
        FfiConverterSequenceTypeTimesheetBranch.allocationSize(value.branches) +
            FfiConverterString.allocationSize(value.min) +
            FfiConverterString.allocationSize(value.max) +
            FfiConverterLong.allocationSize(value.aheadDays) +
            FfiConverterString.allocationSize(value.address) +
            FfiConverterString.allocationSize(value.contactName) +
            FfiConverterString.allocationSize(value.contactPhone) +
            FfiConverterSequenceString.allocationSize(value.tracks) +
            FfiConverterSequenceString.allocationSize(value.times) +
            FfiConverterLong.allocationSize(value.maxDates) +
            FfiConverterLong.allocationSize(value.maxParticipants)

    override fun write(value: TrainingForm, buf: ByteBuffer) {
        FfiConverterSequenceTypeTimesheetBranch.write(value.branches, buf)
        FfiConverterString.write(value.min, buf)
        FfiConverterString.write(value.max, buf)
        FfiConverterLong.write(value.aheadDays, buf)
        FfiConverterString.write(value.address, buf)
        FfiConverterString.write(value.contactName, buf)
        FfiConverterString.write(value.contactPhone, buf)
        FfiConverterSequenceString.write(value.tracks, buf)
        FfiConverterSequenceString.write(value.times, buf)
        FfiConverterLong.write(value.maxDates, buf)
        FfiConverterLong.write(value.maxParticipants, buf)
    }
}
