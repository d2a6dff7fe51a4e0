/*
 * Converts an ExpenseListRow to and from a ByteBuffer as eleven fields in a fixed order: a Long
 * id, seven strings, a WordPart branch, then two more strings. read, allocationSize and write list
 * the fields in the same sequence, and with no field names in the buffer that order is the whole
 * format.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeExpenseListRow : FfiConverterRustBuffer<ExpenseListRow> {
  override fun read(buf: ByteBuffer): ExpenseListRow {
    // Nine of the eleven values are strings, so a misplaced read would not fail but would shift
    // text into a neighbouring field, for example showing the supplier name where the date
    // belongs.
    return ExpenseListRow(
      FfiConverterLong.read(buf),
      FfiConverterString.read(buf),
      FfiConverterString.read(buf),
      FfiConverterString.read(buf),
      FfiConverterString.read(buf),
      FfiConverterString.read(buf),
      FfiConverterString.read(buf),
      FfiConverterString.read(buf),
      FfiConverterTypeWordPart.read(buf),
      FfiConverterString.read(buf),
      FfiConverterString.read(buf),
    )
  }

  /**
   * Must count exactly the fields that write emits, in the same order.
   */
  override fun allocationSize(value: ExpenseListRow) = (
      FfiConverterLong.allocationSize(value.`expenseId`) +
      FfiConverterString.allocationSize(value.`dateText`) +
      FfiConverterString.allocationSize(value.`supplierName`) +
      FfiConverterString.allocationSize(value.`supplierTaxCode`) +
      FfiConverterString.allocationSize(value.`amountText`) +
      FfiConverterString.allocationSize(value.`taxText`) +
      FfiConverterString.allocationSize(value.`paymentType`) +
      FfiConverterString.allocationSize(value.`categoryName`) +
      FfiConverterTypeWordPart.allocationSize(value.`branch`) +
      FfiConverterString.allocationSize(value.`description`) +
      FfiConverterString.allocationSize(value.`employeeName`)
  )

  override fun write(value: ExpenseListRow, buf: ByteBuffer) {
    FfiConverterLong.write(value.`expenseId`, buf)
    FfiConverterString.write(value.`dateText`, buf)
    FfiConverterString.write(value.`supplierName`, buf)
    FfiConverterString.write(value.`supplierTaxCode`, buf)
    FfiConverterString.write(value.`amountText`, buf)
    FfiConverterString.write(value.`taxText`, buf)
    FfiConverterString.write(value.`paymentType`, buf)
    FfiConverterString.write(value.`categoryName`, buf)
    // branch is the only field that is neither a Long nor a String, and it sits between
    // categoryName and description.
    FfiConverterTypeWordPart.write(value.`branch`, buf)
    FfiConverterString.write(value.`description`, buf)
    FfiConverterString.write(value.`employeeName`, buf)
  }
}
