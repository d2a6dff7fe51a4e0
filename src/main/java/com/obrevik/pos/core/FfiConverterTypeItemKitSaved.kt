/*
 * Encodes an ItemKitSaved as an Int tag followed by that case's fields. Saved carries an itemKitId
 * and a Toast, and Refused carries an ItemKitForm and an optional Toast. read chooses the case
 * from the tag, write puts the tag before the fields, and allocationSize counts the tag together
 * with them.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeItemKitSaved : FfiConverterRustBuffer<ItemKitSaved>{
    override fun read(buf: ByteBuffer): ItemKitSaved {
        // The tag is read first and decides which fields follow. 1 means Saved and 2 means
        // Refused; any other value, such as 0 or a tag read from a buffer that is out of step,
        // throws.
        return when(buf.getInt()) {
            1 -> ItemKitSaved.Saved(
                FfiConverterLong.read(buf),
                FfiConverterTypeToast.read(buf),
                )
            2 -> ItemKitSaved.Refused(
                FfiConverterTypeItemKitForm.read(buf),
                FfiConverterOptionalTypeToast.read(buf),
                )
            else -> throw RuntimeException("invalid enum value, something is very wrong!!")
        }
    }

    /**
     * 4UL accounts for the Int tag that write puts before each case's fields. For example, a Saved
     * value takes the size of its Long and its Toast plus 4 bytes.
     */
    override fun allocationSize(value: ItemKitSaved): ULong {
        return when(value) {
            is ItemKitSaved.Saved -> (
                FfiConverterLong.allocationSize(value.itemKitId)
                + 4UL
                + FfiConverterTypeToast.allocationSize(value.toast)
                )
            is ItemKitSaved.Refused -> (
                FfiConverterTypeItemKitForm.allocationSize(value.form)
                + 4UL
                + FfiConverterOptionalTypeToast.allocationSize(value.toast)
                )
        }
    }

    override fun write(value: ItemKitSaved, buf: ByteBuffer) {
        when(value) {
            is ItemKitSaved.Saved -> {
                // The tag must come before the fields, because read chooses the case from it
                // before reading anything else.
                buf.putInt(1)
                FfiConverterLong.write(value.itemKitId, buf)
                FfiConverterTypeToast.write(value.toast, buf)
                Unit
            }
            is ItemKitSaved.Refused -> {
                buf.putInt(2)
                FfiConverterTypeItemKitForm.write(value.form, buf)
                FfiConverterOptionalTypeToast.write(value.toast, buf)
                Unit
            }
        }.let { /* this makes the `when` an expression, which ensures it is exhaustive */ }
    }


}
