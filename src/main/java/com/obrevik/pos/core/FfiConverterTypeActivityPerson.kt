/*
 * Encodes an ActivityPerson as its person id followed by its name, and decodes them in that same
 * order. allocationSize adds the long's size to the string's size so the buffer holds both.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

object FfiConverterTypeActivityPerson: FfiConverterRustBuffer<ActivityPerson> {
    override fun read(buf: ByteBuffer): ActivityPerson {
        return ActivityPerson(
            FfiConverterLong.read(buf),
            FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: ActivityPerson) = (
            FfiConverterLong.allocationSize(value.personId) +
            FfiConverterString.allocationSize(value.name)
    )

    override fun write(value: ActivityPerson, buf: ByteBuffer) {
        FfiConverterLong.write(value.personId, buf)
        FfiConverterString.write(value.name, buf)
    }
}
