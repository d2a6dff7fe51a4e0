/*
 * Carries a ReadingPrint through a ByteBuffer as an optional refusal followed by its tapes,
 * reusing the refusal and tape converters defined alongside it.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeReadingPrint: FfiConverterRustBuffer<ReadingPrint> {
    override fun read(buf: ByteBuffer): ReadingPrint {
        return ReadingPrint(
            FfiConverterOptionalTypeReadingRefusal.read(buf),
            FfiConverterSequenceTypeReadingTape.read(buf),
        )
    }

    override fun allocationSize(value: ReadingPrint) = (
            FfiConverterOptionalTypeReadingRefusal.allocationSize(value.`refused`) +
            FfiConverterSequenceTypeReadingTape.allocationSize(value.`tapes`)
    )

    override fun write(value: ReadingPrint, buf: ByteBuffer) {
            // The refusal slot comes first, so read decodes it before the tape sequence.
            FfiConverterOptionalTypeReadingRefusal.write(value.`refused`, buf)
            FfiConverterSequenceTypeReadingTape.write(value.`tapes`, buf)
    }
}
