/*
 * Encodes each ExpenseSaved variant as a 4-byte Int tag followed by that variant's fields: tag 1
 * for Saved, with an id and a toast, and tag 2 for Refused, with a form and an optional toast.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeExpenseSaved : FfiConverterRustBuffer<ExpenseSaved> {
  override fun read(buf: ByteBuffer): ExpenseSaved {
    // Any tag other than 1 or 2 throws, since the remaining bytes cannot be read without knowing
    // the variant.
    return when(buf.getInt()) {
      1 -> ExpenseSaved.Saved(
        FfiConverterLong.read(buf),
        FfiConverterTypeToast.read(buf),
      )
      2 -> ExpenseSaved.Refused(
        FfiConverterTypeExpenseForm.read(buf),
        FfiConverterOptionalTypeToast.read(buf),
      )
      else -> throw RuntimeException("invalid enum value, something is very wrong!!")
    }
  }

  /**
   * Each variant adds 4 for the Int tag; for example, Saved totals 4 plus the Long size plus the
   * Toast size.
   */
  override fun allocationSize(value: ExpenseSaved) = when(value) {
    is ExpenseSaved.Saved -> (
        4UL
        + FfiConverterLong.allocationSize(value.`expenseId`)
        + FfiConverterTypeToast.allocationSize(value.`toast`)
    )
    is ExpenseSaved.Refused -> (
        4UL
        + FfiConverterTypeExpenseForm.allocationSize(value.`form`)
        + FfiConverterOptionalTypeToast.allocationSize(value.`toast`)
    )
  }

  override fun write(value: ExpenseSaved, buf: ByteBuffer) {
    when(value) {
      is ExpenseSaved.Saved -> {
        buf.putInt(1)
        FfiConverterLong.write(value.`expenseId`, buf)
        FfiConverterTypeToast.write(value.`toast`, buf)
        Unit
      }
      is ExpenseSaved.Refused -> {
        // Refused nests a full ExpenseForm, so its encoded size includes that form's entire
        // allocationSize.
        buf.putInt(2)
        FfiConverterTypeExpenseForm.write(value.`form`, buf)
        FfiConverterOptionalTypeToast.write(value.`toast`, buf)
        Unit
      }
    }.let { /* this makes the `when` an expression, which ensures it is exhaustive */ }
  }
}
