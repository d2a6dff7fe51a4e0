/*
 * Moves TrainingFields through a byte buffer as eight values in a fixed order: a list of typed
 * dates, a Long location id, then strings and one string list. read takes values from the buffer
 * in exactly the order write puts them in. allocationSize adds each member's size so a caller can
 * reserve the space first.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

object FfiConverterTypeTrainingFields : FfiConverterRustBuffer<TrainingFields> {
    /**
     * Each read moves the buffer position forward, so swapping two string lines would still parse
     * but would put every later string into the wrong field.
     */
    override fun read(buf: ByteBuffer) =
        TrainingFields(
            FfiConverterSequenceTypeTrainingDateTyped.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterSequenceString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
        )

    /**
     * This must list the same members as write; if one is missed, the size comes out smaller than
     * what write puts into the buffer.
     */
    override fun allocationSize(value: TrainingFields) =
        FfiConverterSequenceTypeTrainingDateTyped.allocationSize(value.dates) +
            FfiConverterLong.allocationSize(value.branchId) +
            FfiConverterString.allocationSize(value.address) +
            FfiConverterString.allocationSize(value.participants) +
            FfiConverterSequenceString.allocationSize(value.tracks) +
            FfiConverterString.allocationSize(value.contactName) +
            FfiConverterString.allocationSize(value.contactPhone) +
            FfiConverterString.allocationSize(value.notes)

    override fun write(value: TrainingFields, buf: ByteBuffer) {
        FfiConverterSequenceTypeTrainingDateTyped.write(value.dates, buf)
        FfiConverterLong.write(value.branchId, buf)
        FfiConverterString.write(value.address, buf)
        FfiConverterString.write(value.participants, buf)
        FfiConverterSequenceString.write(value.tracks, buf)
        FfiConverterString.write(value.contactName, buf)
        FfiConverterString.write(value.contactPhone, buf)
        FfiConverterString.write(value.notes, buf)
    }
}
