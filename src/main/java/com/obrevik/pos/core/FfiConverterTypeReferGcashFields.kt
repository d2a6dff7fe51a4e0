/*
 * Reads and writes a ReferGcashFields as two strings, name first and then number.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * FfiConverter for the [ReferGcashFields] value object.
 */
object FfiConverterTypeReferGcashFields: FfiConverterRustBuffer<ReferGcashFields> {
    /**
     * Both fields are strings, so swapping the two reads or the two writes would silently exchange
     * name and number instead of failing.
     */
    override fun read(buf: ByteBuffer): ReferGcashFields {
        return ReferGcashFields(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: ReferGcashFields) = (
            FfiConverterString.allocationSize(value.name)
            + FfiConverterString.allocationSize(value.number)
    )

    override fun write(value: ReferGcashFields, buf: ByteBuffer) {
            FfiConverterString.write(value.name, buf)
            FfiConverterString.write(value.number, buf)
    }
}
