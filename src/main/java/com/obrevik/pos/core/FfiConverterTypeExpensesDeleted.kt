/*
 * Encodes ExpensesDeleted as its Long done value followed by its toast, and read, allocationSize
 * and write all use that order.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeExpensesDeleted : FfiConverterRustBuffer<ExpensesDeleted> {
  override fun read(buf: ByteBuffer): ExpensesDeleted {
    return ExpensesDeleted(
      FfiConverterLong.read(buf),
      FfiConverterTypeToast.read(buf),
    )
  }

  /**
   * The size is just the two field sizes added together, with no tag, because the type has a
   * single shape.
   */
  override fun allocationSize(value: ExpensesDeleted) = (
      FfiConverterLong.allocationSize(value.`done`) +
      FfiConverterTypeToast.allocationSize(value.`toast`)
  )

  override fun write(value: ExpensesDeleted, buf: ByteBuffer) {
    FfiConverterLong.write(value.`done`, buf)
    FfiConverterTypeToast.write(value.`toast`, buf)
  }
}
