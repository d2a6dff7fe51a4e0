/*
 * Encodes the two outcomes of BulkSaved as a four-byte integer tag followed by that variant's
 * payload. Tag 1 is Saved, with a toast and a list of item ids, and tag 2 is Refused, carrying a
 * whole BulkForm. read switches on the tag, write puts it first, and allocationSize counts it as 4
 * bytes.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeBulkSaved: FfiConverterRustBuffer<BulkSaved> {
    override fun read(buf: ByteBuffer): BulkSaved {
        // Any tag other than 1 or 2 throws a RuntimeException instead of returning a value.
        return when(buf.getInt()) {
            1 -> BulkSaved.Saved(
                FfiConverterTypeToast.read(buf),
                FfiConverterSequenceLong.read(buf),
                )
            2 -> BulkSaved.Refused(
                FfiConverterTypeBulkForm.read(buf),
                )
            else -> throw RuntimeException("invalid enum value, something is very wrong!!")
        }
    }

    /**
     * For example, a Saved value takes 4 bytes plus the toast's size plus the size of the id list.
     */
    override fun allocationSize(value: BulkSaved): ULong {
        return when(value) {
            is BulkSaved.Saved -> (
                    4UL
                    + FfiConverterTypeToast.allocationSize(value.toast)
                    + FfiConverterSequenceLong.allocationSize(value.itemIds)
                    )
            is BulkSaved.Refused -> (
                    4UL
                    + FfiConverterTypeBulkForm.allocationSize(value.form)
                    )
        }
    }

    override fun write(value: BulkSaved, buf: ByteBuffer) {
        when(value) {
            is BulkSaved.Saved -> {
                buf.putInt(1)
                FfiConverterTypeToast.write(value.toast, buf)
                FfiConverterSequenceLong.write(value.itemIds, buf)
                Unit
            }
            is BulkSaved.Refused -> {
                buf.putInt(2)
                FfiConverterTypeBulkForm.write(value.form, buf)
                Unit
            }
        }
    }
}
