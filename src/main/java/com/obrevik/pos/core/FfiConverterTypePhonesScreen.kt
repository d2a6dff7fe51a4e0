/*
 * Converts a PhonesScreen to and from a ByteBuffer as a list of PhonePerson entries followed by
 * the serverKept boolean. The list converter writes first, so its size depends on how many people
 * there are and on each person's contents.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypePhonesScreen : FfiConverterRustBuffer<PhonesScreen> {
    override fun read(buf: ByteBuffer): PhonesScreen {
        return PhonesScreen(
            people = FfiConverterSequenceTypePhonePerson.read(buf),
            serverKept = FfiConverterBoolean.read(buf),
        )
    }

    override fun allocationSize(value: PhonesScreen) = (
            FfiConverterSequenceTypePhonePerson.allocationSize(value.`people`) +
            FfiConverterBoolean.allocationSize(value.`serverKept`)
    )

    override fun write(value: PhonesScreen, buf: ByteBuffer) {
        FfiConverterSequenceTypePhonePerson.write(value.`people`, buf)
        FfiConverterBoolean.write(value.`serverKept`, buf)
    }
}
