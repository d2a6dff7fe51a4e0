/*
 * Encodes and decodes the two-variant ItemSaved result over a ByteBuffer. A 4-byte Int tag comes
 * first, 1 for Saved and 2 for Refused, followed by that variant's fields in a fixed order, each
 * handled by its own field converter. read, allocationSize and write must agree on the tag values
 * and the field order, because the reader finds where each field ends only by consuming the fields
 * in sequence. allocationSize gives the byte count for the tag and fields that write then puts.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeItemSaved: FfiConverterRustBuffer<ItemSaved> {
    override fun read(buf: ByteBuffer): ItemSaved {
        // The tag is consumed before branching, so any value other than 1 or 2 throws with the
        // buffer position already moved past it.
        return when(buf.getInt()) {
            1 -> ItemSaved.Saved(
                FfiConverterLong.read(buf),
                FfiConverterTypeToast.read(buf),
                FfiConverterSequenceTypeNextStep.read(buf),
                FfiConverterOptionalTypeItemForm.read(buf),
                )
            2 -> ItemSaved.Refused(
                FfiConverterTypeItemForm.read(buf),
                FfiConverterOptionalTypeToast.read(buf),
                )
            else -> throw RuntimeException("invalid enum value, something is very wrong!!")
        }
    }

    override fun allocationSize(value: ItemSaved): ULong = when(value) {
        is ItemSaved.Saved -> (
            // 4 bytes for the variant Int, plus the size of each field
            4UL
            + FfiConverterLong.allocationSize(value.itemId)
            + FfiConverterTypeToast.allocationSize(value.toast)
            + FfiConverterSequenceTypeNextStep.allocationSize(value.next)
            + FfiConverterOptionalTypeItemForm.allocationSize(value.nextForm)
        )
        is ItemSaved.Refused -> (
            // 4 bytes for the variant Int, plus the size of each field
            4UL
            + FfiConverterTypeItemForm.allocationSize(value.form)
            + FfiConverterOptionalTypeToast.allocationSize(value.toast)
        )
    }

    override fun write(value: ItemSaved, buf: ByteBuffer) {
        when(value) {
            is ItemSaved.Saved -> {
                // Tag 1 must match the Saved branch in read, and the four fields that follow keep
                // the same order read consumes.
                buf.putInt(1)
                FfiConverterLong.write(value.itemId, buf)
                FfiConverterTypeToast.write(value.toast, buf)
                FfiConverterSequenceTypeNextStep.write(value.next, buf)
                FfiConverterOptionalTypeItemForm.write(value.nextForm, buf)
                // Each branch ends in Unit so both branches share one type for the exhaustive when
                // below.
                Unit
            }
            is ItemSaved.Refused -> {
                buf.putInt(2)
                FfiConverterTypeItemForm.write(value.form, buf)
                FfiConverterOptionalTypeToast.write(value.toast, buf)
                Unit
            }
        }.let { /* this makes the `when` an expression, which ensures it is exhaustive */ }
    }
}
