/*
 * Serializes a VatExemptNotice as 24 fields placed back to back. They are an item id, a mode, a
 * sequence of VatExemptEntry values, four Long amounts with their text forms, several further
 * strings and two Boolean flags. read, allocationSize and write each walk the fields in the same
 * fixed order, so the three lists must be edited together. A field added, removed or moved in only
 * one of them shifts every later field. No tag or field count is written, so the order itself is
 * the format.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeVatExemptNotice : FfiConverterRustBuffer<VatExemptNotice> {
  override fun read(buf: ByteBuffer): VatExemptNotice {
      // Values are passed positionally, so this order must also match the VatExemptNotice
      // constructor's parameters. Neighbouring fields of the same type, such as the four Longs or
      // the nine Strings in a row, would swap silently if reordered instead of failing.
      return VatExemptNotice(
          FfiConverterLong.read(buf),
          FfiConverterString.read(buf),
          FfiConverterSequenceTypeVatExemptEntry.read(buf),
          FfiConverterString.read(buf),
          FfiConverterLong.read(buf),
          FfiConverterLong.read(buf),
          FfiConverterLong.read(buf),
          FfiConverterLong.read(buf),
          FfiConverterString.read(buf),
          FfiConverterString.read(buf),
          FfiConverterString.read(buf),
          FfiConverterString.read(buf),
          FfiConverterString.read(buf),
          FfiConverterString.read(buf),
          FfiConverterString.read(buf),
          FfiConverterString.read(buf),
          FfiConverterString.read(buf),
          FfiConverterBoolean.read(buf),
          FfiConverterString.read(buf),
          FfiConverterBoolean.read(buf),
          FfiConverterString.read(buf),
          FfiConverterString.read(buf),
          FfiConverterString.read(buf),
          FfiConverterString.read(buf),
      )
  }

  /**
   * Sums the size of every field, in write's order, so the buffer can be sized before write runs.
   */
  override fun allocationSize(value: VatExemptNotice) = (
      FfiConverterLong.allocationSize(value.`itemId`) +
      FfiConverterString.allocationSize(value.`mode`) +
      FfiConverterSequenceTypeVatExemptEntry.allocationSize(value.`entries`) +
      FfiConverterString.allocationSize(value.`level`) +
      FfiConverterLong.allocationSize(value.`price`) +
      FfiConverterLong.allocationSize(value.`inside`) +
      FfiConverterLong.allocationSize(value.`onTop`) +
      FfiConverterLong.allocationSize(value.`lower`) +
      FfiConverterString.allocationSize(value.`priceText`) +
      FfiConverterString.allocationSize(value.`insideText`) +
      FfiConverterString.allocationSize(value.`onTopText`) +
      FfiConverterString.allocationSize(value.`lowerText`) +
      FfiConverterString.allocationSize(value.`checked`) +
      FfiConverterString.allocationSize(value.`who`) +
      FfiConverterString.allocationSize(value.`changedAt`) +
      FfiConverterString.allocationSize(value.`recordedEntry`) +
      FfiConverterString.allocationSize(value.`recordedSource`) +
      FfiConverterBoolean.allocationSize(value.`destinationTax`) +
      FfiConverterString.allocationSize(value.`category`) +
      FfiConverterBoolean.allocationSize(value.`canChange`) +
      FfiConverterString.allocationSize(value.`errorKey`) +
      FfiConverterString.allocationSize(value.`sourceRmc`) +
      FfiConverterString.allocationSize(value.`sourceLetter`) +
      FfiConverterString.allocationSize(value.`listUrl`)
  )

  override fun write(value: VatExemptNotice, buf: ByteBuffer) {
      FfiConverterLong.write(value.`itemId`, buf)
      FfiConverterString.write(value.`mode`, buf)
      // The whole entries sequence sits between mode and level, and read expects it at the same
      // place.
      FfiConverterSequenceTypeVatExemptEntry.write(value.`entries`, buf)
      FfiConverterString.write(value.`level`, buf)
      // price, inside, onTop and lower are written as Longs here, while their text forms follow
      // later as separate Strings; both pairs must stay in step.
      FfiConverterLong.write(value.`price`, buf)
      FfiConverterLong.write(value.`inside`, buf)
      FfiConverterLong.write(value.`onTop`, buf)
      FfiConverterLong.write(value.`lower`, buf)
      FfiConverterString.write(value.`priceText`, buf)
      FfiConverterString.write(value.`insideText`, buf)
      FfiConverterString.write(value.`onTopText`, buf)
      FfiConverterString.write(value.`lowerText`, buf)
      FfiConverterString.write(value.`checked`, buf)
      FfiConverterString.write(value.`who`, buf)
      FfiConverterString.write(value.`changedAt`, buf)
      FfiConverterString.write(value.`recordedEntry`, buf)
      FfiConverterString.write(value.`recordedSource`, buf)
      // destinationTax and canChange are the only Booleans, and each sits between String fields.
      // Misplacing either would make read take String bytes as a flag.
      FfiConverterBoolean.write(value.`destinationTax`, buf)
      FfiConverterString.write(value.`category`, buf)
      FfiConverterBoolean.write(value.`canChange`, buf)
      FfiConverterString.write(value.`errorKey`, buf)
      FfiConverterString.write(value.`sourceRmc`, buf)
      FfiConverterString.write(value.`sourceLetter`, buf)
      // listUrl is the last field written, matching the last String that read consumes.
      FfiConverterString.write(value.`listUrl`, buf)
  }
}
