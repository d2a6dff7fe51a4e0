/*
 * Converts a RegisterView to and from a flat byte buffer by passing each of its 28 fields, one
 * after another, to the converter for that field's type. read takes the fields in a fixed sequence
 * and hands them by position to the RegisterView constructor. write emits them in that same
 * sequence, and allocationSize adds up the size of each field so a caller can size the buffer
 * before writing. The object keeps no state of its own: the buffer's position carries progress
 * from one field to the next, so every field depends on all earlier ones having been consumed
 * exactly.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeRegisterView : FfiConverterRustBuffer<RegisterView> {
  /**
   * Arguments are bound by position, so this call order must match both the constructor's
   * parameter order and the order used in write. For example, the three PageMessage reads land in
   * error, warning and success only because of where they sit. Swapping two reads of the same type
   * would still parse without complaint but would put the values in the wrong fields.
   */
  override fun read(buf: ByteBuffer): RegisterView = RegisterView(
      FfiConverterTypeSaleMode.read(buf),
      FfiConverterSequenceTypeCartLine.read(buf),
      FfiConverterSequenceTypeTaxLine.read(buf),
      FfiConverterSequenceTypePaymentLine.read(buf),
      FfiConverterTypeTotals.read(buf),
      FfiConverterString.read(buf),
      FfiConverterBoolean.read(buf),
      FfiConverterOptionalBoolean.read(buf),
      FfiConverterLong.read(buf),
      FfiConverterString.read(buf),
      FfiConverterOptionalString.read(buf),
      FfiConverterString.read(buf),
      FfiConverterOptionalString.read(buf),
      FfiConverterOptionalString.read(buf),
      FfiConverterOptionalTypeCustomerInfo.read(buf),
      FfiConverterOptionalTypeSpecialBuyer.read(buf),
      FfiConverterOptionalTypeSpecialSale.read(buf),
      FfiConverterBoolean.read(buf),
      FfiConverterBoolean.read(buf),
      FfiConverterBoolean.read(buf),
      FfiConverterOptionalTypePageMessage.read(buf),
      FfiConverterOptionalTypePageMessage.read(buf),
      FfiConverterOptionalTypePageMessage.read(buf),
      FfiConverterString.read(buf),
      FfiConverterString.read(buf),
      FfiConverterBoolean.read(buf),
      FfiConverterSequenceTypeLineTaxRow.read(buf),
      FfiConverterOptionalTypeRefusedComplete.read(buf),
      )

  /**
   * Each term must use the same converter as the matching write call. If a caller sizes the buffer
   * from this sum, a term smaller than what write actually emits leaves too little room for the
   * write.
   */
  override fun allocationSize(value: RegisterView): ULong = (
      FfiConverterTypeSaleMode.allocationSize(value.mode)
      + FfiConverterSequenceTypeCartLine.allocationSize(value.lines)
      + FfiConverterSequenceTypeTaxLine.allocationSize(value.taxes)
      + FfiConverterSequenceTypePaymentLine.allocationSize(value.payments)
      + FfiConverterTypeTotals.allocationSize(value.totals)
      + FfiConverterString.allocationSize(value.taxExclusiveSubtotal)
      + FfiConverterBoolean.allocationSize(value.cashRounding)
      + FfiConverterOptionalBoolean.allocationSize(value.cashMode)
      + FfiConverterLong.allocationSize(value.itemCount)
      + FfiConverterString.allocationSize(value.totalUnits)
      + FfiConverterOptionalString.allocationSize(value.selectedPaymentType)
      + FfiConverterString.allocationSize(value.invoiceNumber)
      + FfiConverterOptionalString.allocationSize(value.quoteNumber)
      + FfiConverterOptionalString.allocationSize(value.workOrderNumber)
      + FfiConverterOptionalTypeCustomerInfo.allocationSize(value.customer)
      + FfiConverterOptionalTypeSpecialBuyer.allocationSize(value.buyer)
      + FfiConverterOptionalTypeSpecialSale.allocationSize(value.special)
      + FfiConverterBoolean.allocationSize(value.priceWorkOrders)
      + FfiConverterBoolean.allocationSize(value.posMode)
      + FfiConverterBoolean.allocationSize(value.vatExempt)
      + FfiConverterOptionalTypePageMessage.allocationSize(value.error)
      + FfiConverterOptionalTypePageMessage.allocationSize(value.warning)
      + FfiConverterOptionalTypePageMessage.allocationSize(value.success)
      + FfiConverterString.allocationSize(value.amountTendered)
      + FfiConverterString.allocationSize(value.amountTenderedCash)
      + FfiConverterBoolean.allocationSize(value.completeOffered)
      + FfiConverterSequenceTypeLineTaxRow.allocationSize(value.lineTaxes)
      + FfiConverterOptionalTypeRefusedComplete.allocationSize(value.refusedComplete)
      )

  /**
   * Writes the fields in exactly the order read consumes them, so adding a field means inserting
   * it at the same position in all three methods.
   */
  override fun write(value: RegisterView, buf: ByteBuffer) {
    FfiConverterTypeSaleMode.write(value.mode, buf)
    FfiConverterSequenceTypeCartLine.write(value.lines, buf)
    FfiConverterSequenceTypeTaxLine.write(value.taxes, buf)
    FfiConverterSequenceTypePaymentLine.write(value.payments, buf)
    FfiConverterTypeTotals.write(value.totals, buf)
    FfiConverterString.write(value.taxExclusiveSubtotal, buf)
    FfiConverterBoolean.write(value.cashRounding, buf)
    // cashMode is nullable, so the optional converter writes whether a value is present as well as
    // the value itself; the other Optional converters below do the same for their fields.
    FfiConverterOptionalBoolean.write(value.cashMode, buf)
    FfiConverterLong.write(value.itemCount, buf)
    FfiConverterString.write(value.totalUnits, buf)
    FfiConverterOptionalString.write(value.selectedPaymentType, buf)
    FfiConverterString.write(value.invoiceNumber, buf)
    FfiConverterOptionalString.write(value.quoteNumber, buf)
    FfiConverterOptionalString.write(value.workOrderNumber, buf)
    FfiConverterOptionalTypeCustomerInfo.write(value.customer, buf)
    FfiConverterOptionalTypeSpecialBuyer.write(value.buyer, buf)
    FfiConverterOptionalTypeSpecialSale.write(value.special, buf)
    FfiConverterBoolean.write(value.priceWorkOrders, buf)
    FfiConverterBoolean.write(value.posMode, buf)
    FfiConverterBoolean.write(value.vatExempt, buf)
    // error, warning and success share one converter, so only their order tells them apart in the
    // byte stream.
    FfiConverterOptionalTypePageMessage.write(value.error, buf)
    FfiConverterOptionalTypePageMessage.write(value.warning, buf)
    FfiConverterOptionalTypePageMessage.write(value.success, buf)
    FfiConverterString.write(value.amountTendered, buf)
    FfiConverterString.write(value.amountTenderedCash, buf)
    FfiConverterBoolean.write(value.completeOffered, buf)
    FfiConverterSequenceTypeLineTaxRow.write(value.lineTaxes, buf)
    FfiConverterOptionalTypeRefusedComplete.write(value.refusedComplete, buf)
  }
}
