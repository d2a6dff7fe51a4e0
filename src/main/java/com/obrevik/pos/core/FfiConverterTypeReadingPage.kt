/*
 * Serializes a ReadingPage, the largest record here, as nineteen fields laid end to end in a
 * ByteBuffer, building on the converters for refusals, word parts, choices, notes, tapes, close
 * offers and closed rows. read pulls fields from the shared buffer in a fixed order and hands them
 * straight to the ReadingPage constructor by position. write pushes them in the same order, and
 * allocationSize adds up each field's size. All three lists must stay in step with one another and
 * with the constructor's parameter order.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeReadingPage: FfiConverterRustBuffer<ReadingPage> {
    override fun read(buf: ByteBuffer): ReadingPage {
        // Several neighbours share a type, such as machine, zId and location as three optional
        // Longs. If write swapped machine and zId, read would still succeed but fill each with the
        // other's value, so a misordering does not show up as a decode failure.
        return ReadingPage(
            FfiConverterOptionalTypeReadingRefusal.read(buf),
            FfiConverterString.read(buf),
            FfiConverterSequenceTypeWordPart.read(buf),
            FfiConverterString.read(buf),
            FfiConverterOptionalLong.read(buf),
            FfiConverterOptionalLong.read(buf),
            FfiConverterOptionalLong.read(buf),
            FfiConverterSequenceTypeReadingChoice.read(buf),
            FfiConverterString.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterSequenceTypeReadingChoice.read(buf),
            FfiConverterString.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterSequenceTypeReadingNote.read(buf),
            FfiConverterSequenceTypeReadingTape.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterOptionalTypeZCloseOffer.read(buf),
            FfiConverterOptionalSequenceTypeClosedZRow.read(buf),
            FfiConverterBoolean.read(buf),
        )
    }

    /**
     * The sum mirrors write field by field; a field added to write but not here leaves the size
     * short of the bytes written.
     */
    override fun allocationSize(value: ReadingPage) = (
            FfiConverterOptionalTypeReadingRefusal.allocationSize(value.`refused`) +
            FfiConverterString.allocationSize(value.`titleKey`) +
            FfiConverterSequenceTypeWordPart.allocationSize(value.`subtitle`) +
            FfiConverterString.allocationSize(value.`day`) +
            FfiConverterOptionalLong.allocationSize(value.`machine`) +
            FfiConverterOptionalLong.allocationSize(value.`zId`) +
            FfiConverterOptionalLong.allocationSize(value.`location`) +
            FfiConverterSequenceTypeReadingChoice.allocationSize(value.`machines`) +
            FfiConverterString.allocationSize(value.`machineShown`) +
            FfiConverterBoolean.allocationSize(value.`dayShown`) +
            FfiConverterSequenceTypeReadingChoice.allocationSize(value.`locations`) +
            FfiConverterString.allocationSize(value.`locationShown`) +
            FfiConverterBoolean.allocationSize(value.`print`) +
            FfiConverterSequenceTypeReadingNote.allocationSize(value.`notes`) +
            FfiConverterSequenceTypeReadingTape.allocationSize(value.`tapes`) +
            FfiConverterBoolean.allocationSize(value.`empty`) +
            FfiConverterOptionalTypeZCloseOffer.allocationSize(value.`close`) +
            FfiConverterOptionalSequenceTypeClosedZRow.allocationSize(value.`closed`) +
            FfiConverterBoolean.allocationSize(value.`backToOpen`)
    )

    override fun write(value: ReadingPage, buf: ByteBuffer) {
            FfiConverterOptionalTypeReadingRefusal.write(value.`refused`, buf)
            FfiConverterString.write(value.`titleKey`, buf)
            FfiConverterSequenceTypeWordPart.write(value.`subtitle`, buf)
            FfiConverterString.write(value.`day`, buf)
            FfiConverterOptionalLong.write(value.`machine`, buf)
            FfiConverterOptionalLong.write(value.`zId`, buf)
            FfiConverterOptionalLong.write(value.`location`, buf)
            FfiConverterSequenceTypeReadingChoice.write(value.`machines`, buf)
            FfiConverterString.write(value.`machineShown`, buf)
            FfiConverterBoolean.write(value.`dayShown`, buf)
            FfiConverterSequenceTypeReadingChoice.write(value.`locations`, buf)
            FfiConverterString.write(value.`locationShown`, buf)
            FfiConverterBoolean.write(value.`print`, buf)
            FfiConverterSequenceTypeReadingNote.write(value.`notes`, buf)
            FfiConverterSequenceTypeReadingTape.write(value.`tapes`, buf)
            FfiConverterBoolean.write(value.`empty`, buf)
            // close and closed are separate optionals, so a page can carry either, both or
            // neither, with no link to the empty flag in this code.
            FfiConverterOptionalTypeZCloseOffer.write(value.`close`, buf)
            FfiConverterOptionalSequenceTypeClosedZRow.write(value.`closed`, buf)
            // backToOpen comes last, so it is read only after every sequence and optional before
            // it has been fully consumed.
            FfiConverterBoolean.write(value.`backToOpen`, buf)
    }
}
