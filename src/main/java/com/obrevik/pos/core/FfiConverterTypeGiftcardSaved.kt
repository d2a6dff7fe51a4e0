/*
 * Converts the two-case GiftcardSaved result to and from a buffer, putting a 4-byte integer tag
 * before each value to pick the case: 1 for Saved with id, number and toast, and 2 for Refused
 * with the form and an optional toast. read switches on the tag, write emits the tag before the
 * payload, and allocationSize adds the 4 tag bytes to the payload sizes of the chosen case.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeGiftcardSaved : FfiConverterRustBuffer<GiftcardSaved> {
    override fun read(buf: ByteBuffer): GiftcardSaved {
        // Any tag other than 1 or 2, for example 0 or 3, means the buffer is misaligned or
        // corrupt, so read throws instead of guessing a case.
        return when (buf.getInt()) {
            1 -> GiftcardSaved.Saved(
                FfiConverterLong.read(buf),
                FfiConverterString.read(buf),
                FfiConverterTypeToast.read(buf),
                )
            2 -> GiftcardSaved.Refused(
                FfiConverterTypeGiftcardForm.read(buf),
                FfiConverterOptionalTypeToast.read(buf),
                )
            else -> throw RuntimeException("invalid enum value, something is very wrong!!")
        }
    }

    /**
     * The 4UL term covers the tag written by putInt, so the total matches the bytes write produces
     * for either case.
     */
    override fun allocationSize(value: GiftcardSaved) = when (value) {
        is GiftcardSaved.Saved -> {
            (
                4UL
                + FfiConverterLong.allocationSize(value.giftcardId)
                + FfiConverterString.allocationSize(value.giftcardNumber)
                + FfiConverterTypeToast.allocationSize(value.toast)
            )
        }
        is GiftcardSaved.Refused -> {
            (
                4UL
                + FfiConverterTypeGiftcardForm.allocationSize(value.form)
                + FfiConverterOptionalTypeToast.allocationSize(value.toast)
            )
        }
    }

    override fun write(value: GiftcardSaved, buf: ByteBuffer) {
        when (value) {
            is GiftcardSaved.Saved -> {
                buf.putInt(1)
                Unit
                FfiConverterLong.write(value.giftcardId, buf)
                FfiConverterString.write(value.giftcardNumber, buf)
                FfiConverterTypeToast.write(value.toast, buf)
                Unit
            }
            is GiftcardSaved.Refused -> {
                buf.putInt(2)
                Unit
                FfiConverterTypeGiftcardForm.write(value.form, buf)
                FfiConverterOptionalTypeToast.write(value.toast, buf)
                Unit
            }
        }.let { /* this makes the `when` an expression which ensures it is exhaustive */ }
    }
}
