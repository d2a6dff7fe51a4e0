/*
 * Converts an ExpenseForm to and from a ByteBuffer by handing each of its fourteen fields to the
 * converter for that field's type. read, allocationSize and write must visit the fields in the
 * same order, because the buffer carries no field names and each read consumes exactly what the
 * matching write produced. allocationSize adds up the per-field sizes so that the total matches
 * what write emits.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeExpenseForm : FfiConverterRustBuffer<ExpenseForm> {
  override fun read(buf: ByteBuffer): ExpenseForm {
    // Arguments are positional and must follow the write order exactly: swapping two reads that
    // use the same converter, such as the Boolean reads or the two Choice sequences, would still
    // decode without error but would put the values into the wrong fields.
    return ExpenseForm(
      FfiConverterOptionalLong.read(buf),
      FfiConverterTypeExpenseFields.read(buf),
      FfiConverterSequenceTypeFormError.read(buf),
      FfiConverterSequenceString.read(buf),
      FfiConverterSequenceTypeChoice.read(buf),
      FfiConverterBoolean.read(buf),
      FfiConverterSequenceTypeChoice.read(buf),
      FfiConverterSequenceTypeWordedChoice.read(buf),
      FfiConverterSequenceTypeWalletChoice.read(buf),
      FfiConverterBoolean.read(buf),
      FfiConverterString.read(buf),
      FfiConverterBoolean.read(buf),
      FfiConverterString.read(buf),
      FfiConverterString.read(buf),
    )
  }

  /**
   * The total is the plain sum of each field's size in write order; a field written but left out
   * here would make this total smaller than what write actually puts into the buffer.
   */
  override fun allocationSize(value: ExpenseForm) = (
      FfiConverterOptionalLong.allocationSize(value.`expenseId`) +
      FfiConverterTypeExpenseFields.allocationSize(value.`fields`) +
      FfiConverterSequenceTypeFormError.allocationSize(value.`errors`) +
      FfiConverterSequenceString.allocationSize(value.`paymentTypes`) +
      FfiConverterSequenceTypeChoice.allocationSize(value.`categories`) +
      FfiConverterBoolean.allocationSize(value.`canCategories`) +
      FfiConverterSequenceTypeChoice.allocationSize(value.`employees`) +
      FfiConverterSequenceTypeWordedChoice.allocationSize(value.`branches`) +
      FfiConverterSequenceTypeWalletChoice.allocationSize(value.`wallets`) +
      FfiConverterBoolean.allocationSize(value.`canSuggest`) +
      FfiConverterString.allocationSize(value.`currencySymbol`) +
      FfiConverterBoolean.allocationSize(value.`currencyAfter`) +
      FfiConverterString.allocationSize(value.`dateFormat`) +
      FfiConverterString.allocationSize(value.`dateIso`)
  )

  override fun write(value: ExpenseForm, buf: ByteBuffer) {
    FfiConverterOptionalLong.write(value.`expenseId`, buf)
    FfiConverterTypeExpenseFields.write(value.`fields`, buf)
    FfiConverterSequenceTypeFormError.write(value.`errors`, buf)
    FfiConverterSequenceString.write(value.`paymentTypes`, buf)
    FfiConverterSequenceTypeChoice.write(value.`categories`, buf)
    FfiConverterBoolean.write(value.`canCategories`, buf)
    // categories and employees both use the Choice sequence converter, so only their position
    // tells them apart on the wire.
    FfiConverterSequenceTypeChoice.write(value.`employees`, buf)
    FfiConverterSequenceTypeWordedChoice.write(value.`branches`, buf)
    FfiConverterSequenceTypeWalletChoice.write(value.`wallets`, buf)
    FfiConverterBoolean.write(value.`canSuggest`, buf)
    FfiConverterString.write(value.`currencySymbol`, buf)
    FfiConverterBoolean.write(value.`currencyAfter`, buf)
    FfiConverterString.write(value.`dateFormat`, buf)
    FfiConverterString.write(value.`dateIso`, buf)
  }
}
