/*
 * Converts a SaleDocument, a sale record holding numbers, totals, customer, cart, tax and payment
 * lines, to and from a byte buffer as 23 fields in one fixed order. Nested records, optional
 * values and lists each go to their own converters, such as FfiConverterTypeTotals and the
 * CartLine, TaxLine and PaymentLine sequence converters. read, allocationSize and write list the
 * fields identically. Adding, removing or moving a field means changing all three together and
 * matching the encoder on the other side, since fields are placed only by position.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeSaleDocument : FfiConverterRustBuffer<SaleDocument> {
  override fun read(buf: ByteBuffer): SaleDocument {
    // Constructor arguments are positional, and several neighbours share a type, so a misordered
    // read still compiles but fills the wrong field. Examples are the three optional number
    // strings after status and the trailing printPrices and vatExempt booleans.
    return SaleDocument(
      FfiConverterString.read(buf),
      FfiConverterLong.read(buf),
      FfiConverterOptionalString.read(buf),
      FfiConverterLong.read(buf),
      FfiConverterOptionalString.read(buf),
      FfiConverterOptionalString.read(buf),
      FfiConverterOptionalString.read(buf),
      FfiConverterString.read(buf),
      FfiConverterTypeTotals.read(buf),
      FfiConverterOptionalBoolean.read(buf),
      FfiConverterOptionalBoolean.read(buf),
      FfiConverterOptionalTypeCustomerInfo.read(buf),
      FfiConverterBoolean.read(buf),
      FfiConverterSequenceTypeCartLine.read(buf),
      FfiConverterOptionalTypeSpecialSale.read(buf),
      FfiConverterSequenceTypeTaxLine.read(buf),
      FfiConverterSequenceTypePaymentLine.read(buf),
      FfiConverterBoolean.read(buf),
      FfiConverterOptionalString.read(buf),
      FfiConverterOptionalString.read(buf),
      FfiConverterOptionalString.read(buf),
      FfiConverterBoolean.read(buf),
      FfiConverterBoolean.read(buf),
      )
  }

  /**
   * Sums the encoded size of every field in write order, and each nested converter reports its own
   * size, so variable-length strings and lists are counted.
   */
  override fun allocationSize(value: SaleDocument) = (
        FfiConverterString.allocationSize(value.`layout`) +
        FfiConverterLong.allocationSize(value.`saleId`) +
        FfiConverterOptionalString.allocationSize(value.`saleLabel`) +
        FfiConverterLong.allocationSize(value.`status`) +
        FfiConverterOptionalString.allocationSize(value.`invoiceNumber`) +
        FfiConverterOptionalString.allocationSize(value.`quoteNumber`) +
        FfiConverterOptionalString.allocationSize(value.`workOrderNumber`) +
        FfiConverterString.allocationSize(value.`discountCode`) +
        FfiConverterTypeTotals.allocationSize(value.`totals`) +
        FfiConverterOptionalBoolean.allocationSize(value.`cashRounding`) +
        FfiConverterOptionalBoolean.allocationSize(value.`cashMode`) +
        FfiConverterOptionalTypeCustomerInfo.allocationSize(value.`customer`) +
        FfiConverterBoolean.allocationSize(value.`priceWorkOrders`) +
        FfiConverterSequenceTypeCartLine.allocationSize(value.`lines`) +
        FfiConverterOptionalTypeSpecialSale.allocationSize(value.`special`) +
        FfiConverterSequenceTypeTaxLine.allocationSize(value.`taxes`) +
        FfiConverterSequenceTypePaymentLine.allocationSize(value.`payments`) +
        FfiConverterBoolean.allocationSize(value.`reprint`) +
        FfiConverterOptionalString.allocationSize(value.`selectedPaymentType`) +
        FfiConverterOptionalString.allocationSize(value.`giftcardLeft`) +
        FfiConverterOptionalString.allocationSize(value.`rewardsLeft`) +
        FfiConverterBoolean.allocationSize(value.`printPrices`) +
        FfiConverterBoolean.allocationSize(value.`vatExempt`)
  )

  override fun write(value: SaleDocument, buf: ByteBuffer) {
    FfiConverterString.write(value.`layout`, buf)
    // saleId and status are both Longs handled by the same converter, so only their position
    // separates them.
    FfiConverterLong.write(value.`saleId`, buf)
    FfiConverterOptionalString.write(value.`saleLabel`, buf)
    FfiConverterLong.write(value.`status`, buf)
    FfiConverterOptionalString.write(value.`invoiceNumber`, buf)
    FfiConverterOptionalString.write(value.`quoteNumber`, buf)
    FfiConverterOptionalString.write(value.`workOrderNumber`, buf)
    FfiConverterString.write(value.`discountCode`, buf)
    FfiConverterTypeTotals.write(value.`totals`, buf)
    // cashRounding and cashMode are nullable booleans, unlike the plain reprint, printPrices and
    // vatExempt, so they go through the optional converter rather than FfiConverterBoolean.
    FfiConverterOptionalBoolean.write(value.`cashRounding`, buf)
    FfiConverterOptionalBoolean.write(value.`cashMode`, buf)
    FfiConverterOptionalTypeCustomerInfo.write(value.`customer`, buf)
    FfiConverterBoolean.write(value.`priceWorkOrders`, buf)
    FfiConverterSequenceTypeCartLine.write(value.`lines`, buf)
    FfiConverterOptionalTypeSpecialSale.write(value.`special`, buf)
    FfiConverterSequenceTypeTaxLine.write(value.`taxes`, buf)
    FfiConverterSequenceTypePaymentLine.write(value.`payments`, buf)
    FfiConverterBoolean.write(value.`reprint`, buf)
    FfiConverterOptionalString.write(value.`selectedPaymentType`, buf)
    FfiConverterOptionalString.write(value.`giftcardLeft`, buf)
    FfiConverterOptionalString.write(value.`rewardsLeft`, buf)
    FfiConverterBoolean.write(value.`printPrices`, buf)
    FfiConverterBoolean.write(value.`vatExempt`, buf)
  }
}
