/*
 * Moves a ShiftButton across a buffer as a closing flag, a shift value and an optional cashupId,
 * in the same order in read, allocationSize and write.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeShiftButton: FfiConverterRustBuffer<ShiftButton> {
    override fun read(buf: ByteBuffer): ShiftButton {
        return ShiftButton(
            FfiConverterBoolean.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterOptionalLong.read(buf),
        )
    }

    override fun allocationSize(value: ShiftButton) = (
            FfiConverterBoolean.allocationSize(value.`closing`) +
            FfiConverterLong.allocationSize(value.`shift`) +
            FfiConverterOptionalLong.allocationSize(value.`cashupId`)
    )

    override fun write(value: ShiftButton, buf: ByteBuffer) {
            FfiConverterBoolean.write(value.`closing`, buf)
            FfiConverterLong.write(value.`shift`, buf)
            // cashupId may be null, so its size and encoding come from the optional-long
            // converter, not the plain long one.
            FfiConverterOptionalLong.write(value.`cashupId`, buf)
    }
}
