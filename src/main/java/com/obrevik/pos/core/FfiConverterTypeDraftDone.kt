/*
 * Converts a DraftDone to and from a byte buffer as three fields in a fixed order: the done flag,
 * the page message, then the receiving id. read, allocationSize and write must all walk that same
 * order, or every field after the first mismatch decodes from the wrong bytes.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeDraftDone: FfiConverterRustBuffer<DraftDone> {
    override fun read(buf: ByteBuffer): DraftDone {
        return DraftDone(
            FfiConverterBoolean.read(buf),
            FfiConverterTypePageMessage.read(buf),
            FfiConverterLong.read(buf),
        )
    }

    override fun allocationSize(value: DraftDone) = (
            FfiConverterBoolean.allocationSize(value.`done`) +
            FfiConverterTypePageMessage.allocationSize(value.`message`) +
            FfiConverterLong.allocationSize(value.`receivingId`)
    )

    override fun write(value: DraftDone, buf: ByteBuffer) {
        FfiConverterBoolean.write(value.`done`, buf)
        FfiConverterTypePageMessage.write(value.`message`, buf)
        FfiConverterLong.write(value.`receivingId`, buf)
    }
}
