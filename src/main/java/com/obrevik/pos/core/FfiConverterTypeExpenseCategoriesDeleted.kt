/*
 * Converts an ExpenseCategoriesDeleted result, a Long named done plus a Toast, to and from a
 * ByteBuffer, and hands the Toast part entirely to its own converter.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeExpenseCategoriesDeleted : FfiConverterRustBuffer<ExpenseCategoriesDeleted> {
    override fun read(buf: ByteBuffer): ExpenseCategoriesDeleted {
        return ExpenseCategoriesDeleted(
            FfiConverterLong.read(buf),
            FfiConverterTypeToast.read(buf),
            )
    }

    override fun allocationSize(value: ExpenseCategoriesDeleted) = (
            FfiConverterLong.allocationSize(value.done) +
            FfiConverterTypeToast.allocationSize(value.toast)
    )

    /**
     * The Toast's bytes follow done inline, so any change to the Toast layout changes this type's
     * layout too.
     */
    override fun write(value: ExpenseCategoriesDeleted, buf: ByteBuffer) {
            FfiConverterLong.write(value.done, buf)
            FfiConverterTypeToast.write(value.toast, buf)
    }
}
