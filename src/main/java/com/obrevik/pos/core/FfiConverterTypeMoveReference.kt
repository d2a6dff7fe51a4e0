/*
 * Serializes MoveReference into a ByteBuffer and back as a string, a Long and a string, with each
 * field handled by its own converter in one fixed order.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeMoveReference: FfiConverterRustBuffer<MoveReference> {
    override fun read(buf: ByteBuffer): MoveReference {
        return MoveReference(
            FfiConverterString.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterString.read(buf),
            )
    }

    /**
     * The size is the sum of the three field sizes, so write must emit exactly these fields and
     * nothing else.
     */
    override fun allocationSize(value: MoveReference) = (
            FfiConverterString.allocationSize(value.`kind`) +
            FfiConverterLong.allocationSize(value.`id`) +
            FfiConverterString.allocationSize(value.`preview`)
    )

    override fun write(value: MoveReference, buf: ByteBuffer) {
            FfiConverterString.write(value.`kind`, buf)
            FfiConverterLong.write(value.`id`, buf)
            FfiConverterString.write(value.`preview`, buf)
    }
}
