/*
 * Encodes the three outcomes of AttributeSaved as an integer tag followed by that variant's
 * fields: 1 for Saved, 2 for Refused, 3 for Gone. read switches on the tag and write emits it, so
 * both must keep the same numbers. allocationSize mirrors write for each variant.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

object FfiConverterTypeAttributeSaved : FfiConverterRustBuffer<AttributeSaved> {
    /**
     * An unknown tag throws instead of guessing a variant, because the bytes after it could not be
     * parsed. For example, a tag of 4 fails before any field is read.
     */
    override fun read(buf: ByteBuffer): AttributeSaved = when (buf.getInt()) {
        1 -> AttributeSaved.Saved(
            FfiConverterLong.read(buf),
            FfiConverterTypeToast.read(buf),
        )
        // Refused is the only variant that carries the form and whose toast may be absent, so it
        // uses the optional toast converter.
        2 -> AttributeSaved.Refused(
            FfiConverterTypeAttributeForm.read(buf),
            FfiConverterOptionalTypeToast.read(buf),
        )
        3 -> AttributeSaved.Gone(
            FfiConverterTypeToast.read(buf),
        )
        else -> throw RuntimeException("invalid enum value, something is very wrong!!")
    }

    // Each variant takes 4 bytes for its tag plus the size of its fields
    override fun allocationSize(value: AttributeSaved) = when (value) {
        is AttributeSaved.Saved -> (
            4UL + FfiConverterLong.allocationSize(value.definitionId) +
            FfiConverterTypeToast.allocationSize(value.toast)
            )

        is AttributeSaved.Refused -> (
                    4UL + FfiConverterTypeAttributeForm.allocationSize(value.form) +
                    FfiConverterOptionalTypeToast.allocationSize(value.toast)
            )

        is AttributeSaved.Gone -> (
                    4UL +
                    FfiConverterTypeToast.allocationSize(value.toast)
        )
    }

    override fun write(value: AttributeSaved, buf: ByteBuffer) {
        when (value) {
            is AttributeSaved.Saved -> {
                buf.putInt(1)
                FfiConverterLong.write(value.definitionId, buf)
                FfiConverterTypeToast.write(value.toast, buf)
                Unit
            }
            is AttributeSaved.Refused -> {
                buf.putInt(2)
                FfiConverterTypeAttributeForm.write(value.form, buf)
                FfiConverterOptionalTypeToast.write(value.toast, buf)
                Unit
            }
            is AttributeSaved.Gone -> {
                buf.putInt(3)
                FfiConverterTypeToast.write(value.toast, buf)
                Unit
            }
        }
    }
}
