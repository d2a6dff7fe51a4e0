/*
 * Encodes an ExpenseCategoryForm as an optional id, then the nested category fields, then the list
 * of form errors. Each part is delegated to its own converter, so the nested structures share one
 * continuous stream.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeExpenseCategoryForm: FfiConverterRustBuffer<ExpenseCategoryForm> {
    override fun read(buf: ByteBuffer): ExpenseCategoryForm {
        // Order here must match write: optional id, fields, errors. Each read advances the shared
        // buffer position past its part, so reordering would hand one converter another part's
        // bytes.
        return ExpenseCategoryForm(
            FfiConverterOptionalLong.read(buf),
            FfiConverterTypeExpenseCategoryFields.read(buf),
            FfiConverterSequenceTypeFormError.read(buf),
        )
    }

    override fun allocationSize(value: ExpenseCategoryForm) = (
            FfiConverterOptionalLong.allocationSize(value.expenseCategoryId) +
            FfiConverterTypeExpenseCategoryFields.allocationSize(value.fields) +
            FfiConverterSequenceTypeFormError.allocationSize(value.errors)
    )

    override fun write(value: ExpenseCategoryForm, buf: ByteBuffer) {
        FfiConverterOptionalLong.write(value.expenseCategoryId, buf)
        FfiConverterTypeExpenseCategoryFields.write(value.fields, buf)
        FfiConverterSequenceTypeFormError.write(value.errors, buf)
    }
}
