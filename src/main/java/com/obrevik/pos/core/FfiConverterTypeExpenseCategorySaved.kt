package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeExpenseCategorySaved : FfiConverterRustBuffer<ExpenseCategorySaved> {
    override fun read(buf: ByteBuffer): ExpenseCategorySaved {
        // The leading Int tags the variant: 1 is Saved, 2 is Refused. Any other tag means the
        // buffer is out of step, so decoding stops with an exception.
        return when(buf.getInt()) {
            1 -> ExpenseCategorySaved.Saved(
                FfiConverterLong.read(buf),
                FfiConverterTypeToast.read(buf),
                )
            2 -> ExpenseCategorySaved.Refused(
                FfiConverterTypeExpenseCategoryForm.read(buf),
                FfiConverterOptionalTypeToast.read(buf),
                )
            else -> throw RuntimeException("invalid enum value, something is very wrong!!")
        }
    }

    /**
     * Each variant costs a 4-byte tag plus its own fields. For example, Saved is 4 + the Long's
     * size + the toast's size.
     */
    override fun allocationSize(value: ExpenseCategorySaved) = when(value) {
        is ExpenseCategorySaved.Saved -> (
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            4UL
            + FfiConverterLong.allocationSize(value.expenseCategoryId)
            + FfiConverterTypeToast.allocationSize(value.toast)
        )
        is ExpenseCategorySaved.Refused -> (
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            4UL
            + FfiConverterTypeExpenseCategoryForm.allocationSize(value.form)
            + FfiConverterOptionalTypeToast.allocationSize(value.toast)
        )
    }

    override fun write(value: ExpenseCategorySaved, buf: ByteBuffer) {
        when(value) {
            is ExpenseCategorySaved.Saved -> {
                // These tag numbers must match the ones read checks. Saved always carries a toast,
                // while Refused's toast is optional.
                buf.putInt(1)
                FfiConverterLong.write(value.expenseCategoryId, buf)
                FfiConverterTypeToast.write(value.toast, buf)
                Unit
            }
            is ExpenseCategorySaved.Refused -> {
                buf.putInt(2)
                FfiConverterTypeExpenseCategoryForm.write(value.form, buf)
                FfiConverterOptionalTypeToast.write(value.toast, buf)
                Unit
            }
        }.let { /* this makes the `when` an expression, which ensures it is exhaustive */ }
    }
}
