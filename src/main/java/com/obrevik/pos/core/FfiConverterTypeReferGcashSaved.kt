package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * FfiConverter for the [ReferGcashSaved] enum.
 */
object FfiConverterTypeReferGcashSaved : FfiConverterRustBuffer<ReferGcashSaved> {
    override fun read(buf: ByteBuffer): ReferGcashSaved {
        // A 4-byte Int tag selects the variant: 1 is Saved and 2 is Invalid. Any other value,
        // including 0, throws before the payload is read.
        return when (buf.getInt()) {
            1 -> ReferGcashSaved.Saved(
                FfiConverterTypeReferPage.read(buf),
                )
            2 -> ReferGcashSaved.Invalid(
                FfiConverterSequenceTypeFieldError.read(buf),
                )
            else -> throw RuntimeException("invalid enum value, something is very wrong!!")
        }
    }

    /**
     * Each variant needs 4 bytes for the tag plus whatever its payload converter reports.
     */
    override fun allocationSize(value: ReferGcashSaved) = when(value) {
        is ReferGcashSaved.Saved -> (
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            4UL
            + FfiConverterTypeReferPage.allocationSize(value.page)
        )
        is ReferGcashSaved.Invalid -> (
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            4UL
            + FfiConverterSequenceTypeFieldError.allocationSize(value.errors)
        )
    }

    override fun write(value: ReferGcashSaved, buf: ByteBuffer) {
        when(value) {
            is ReferGcashSaved.Saved -> {
                // These tag values must match the ones read decodes.
                buf.putInt(1)
                FfiConverterTypeReferPage.write(value.page, buf)
                Unit
            }
            is ReferGcashSaved.Invalid -> {
                buf.putInt(2)
                FfiConverterSequenceTypeFieldError.write(value.errors, buf)
                Unit
            }
        }
    }
}
