/*
 * Converts a TrainingRequest with sixteen members to and from a byte buffer. The layout follows
 * the order in write: id, status, an optional at, when, doneOn, note, the TrainingDate list, then
 * branch, address, participants, tracks, the two contact fields, notes and the two requested
 * fields. read must use the same order because it builds the request by position. allocationSize
 * must name every member so the buffer is big enough.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

object FfiConverterTypeTrainingRequest : FfiConverterRustBuffer<TrainingRequest> {
    /**
     * Thirteen of these members are plain strings, so a read in the wrong order among them still
     * parses. Only the optional at and the two lists change the shape, so such a mistake can go
     * unnoticed.
     */
    override fun read(buf: ByteBuffer) =
        TrainingRequest(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterSequenceTypeTrainingDate.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterSequenceString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
        )

    override fun allocationSize(value: TrainingRequest) =
        FfiConverterString.allocationSize(value.id) +
            FfiConverterString.allocationSize(value.status) +
            FfiConverterOptionalString.allocationSize(value.at) +
            FfiConverterString.allocationSize(value.`when`) +
            FfiConverterString.allocationSize(value.doneOn) +
            FfiConverterString.allocationSize(value.note) +
            FfiConverterSequenceTypeTrainingDate.allocationSize(value.dates) +
            FfiConverterString.allocationSize(value.branch) +
            FfiConverterString.allocationSize(value.address) +
            FfiConverterString.allocationSize(value.participants) +
            FfiConverterSequenceString.allocationSize(value.tracks) +
            FfiConverterString.allocationSize(value.contactName) +
            FfiConverterString.allocationSize(value.contactPhone) +
            FfiConverterString.allocationSize(value.notes) +
            FfiConverterString.allocationSize(value.requestedOn) +
            FfiConverterString.allocationSize(value.requestedBy)

    override fun write(value: TrainingRequest, buf: ByteBuffer) {
        FfiConverterString.write(value.id, buf)
        FfiConverterString.write(value.status, buf)
        FfiConverterOptionalString.write(value.at, buf)
        FfiConverterString.write(value.`when`, buf)
        FfiConverterString.write(value.doneOn, buf)
        FfiConverterString.write(value.note, buf)
        FfiConverterSequenceTypeTrainingDate.write(value.dates, buf)
        FfiConverterString.write(value.branch, buf)
        FfiConverterString.write(value.address, buf)
        FfiConverterString.write(value.participants, buf)
        FfiConverterSequenceString.write(value.tracks, buf)
        FfiConverterString.write(value.contactName, buf)
        FfiConverterString.write(value.contactPhone, buf)
        FfiConverterString.write(value.notes, buf)
        FfiConverterString.write(value.requestedOn, buf)
        FfiConverterString.write(value.requestedBy, buf)
    }
}
