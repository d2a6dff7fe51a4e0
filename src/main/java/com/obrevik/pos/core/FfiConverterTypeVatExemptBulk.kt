/*
 * Converts a VatExemptBulk record to and from a ByteBuffer as its eleven fields in a fixed order,
 * with no tag or header of its own. The rows are passed to the row converter, which in turn writes
 * each nested entry. read, allocationSize and write must list the fields in the same order. The
 * Refused and Shown variant converters place this layout directly after their Int tag.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeVatExemptBulk : FfiConverterRustBuffer<VatExemptBulk> {
  /**
   * Constructor arguments are positional, so each read must sit at the same index as the matching
   * write below. Swapping two adjacent Longs or the two Booleans would still decode, but the
   * values would land in the wrong fields.
   */
  override fun read(buf: ByteBuffer): VatExemptBulk = VatExemptBulk(
      FfiConverterSequenceLong.read(buf),
      FfiConverterSequenceTypeVatExemptBulkRow.read(buf),
      FfiConverterLong.read(buf),
      FfiConverterLong.read(buf),
      FfiConverterString.read(buf),
      FfiConverterBoolean.read(buf),
      FfiConverterSequenceString.read(buf),
      FfiConverterBoolean.read(buf),
      FfiConverterString.read(buf),
      FfiConverterLong.read(buf),
      FfiConverterString.read(buf),
  )

  /**
   * Sums each field's encoded size so the buffer can be sized before write; leaving a field out
   * would undercount the space write needs.
   */
  override fun allocationSize(value: VatExemptBulk) = (
      FfiConverterSequenceLong.allocationSize(value.`itemIds`) +
      FfiConverterSequenceTypeVatExemptBulkRow.allocationSize(value.`rows`) +
      FfiConverterLong.allocationSize(value.`skipped`) +
      FfiConverterLong.allocationSize(value.`allCount`) +
      FfiConverterString.allocationSize(value.`choice`) +
      FfiConverterBoolean.allocationSize(value.`all`) +
      FfiConverterSequenceString.allocationSize(value.`errors`) +
      FfiConverterBoolean.allocationSize(value.`destinationTax`) +
      FfiConverterString.allocationSize(value.`category`) +
      FfiConverterLong.allocationSize(value.`insideTotal`) +
      FfiConverterString.allocationSize(value.`insideTotalText`)
  )

  override fun write(value: VatExemptBulk, buf: ByteBuffer) {
      FfiConverterSequenceLong.write(value.`itemIds`, buf)
      FfiConverterSequenceTypeVatExemptBulkRow.write(value.`rows`, buf)
      FfiConverterLong.write(value.`skipped`, buf)
      FfiConverterLong.write(value.`allCount`, buf)
      FfiConverterString.write(value.`choice`, buf)
      FfiConverterBoolean.write(value.`all`, buf)
      FfiConverterSequenceString.write(value.`errors`, buf)
      FfiConverterBoolean.write(value.`destinationTax`, buf)
      FfiConverterString.write(value.`category`, buf)
      FfiConverterLong.write(value.`insideTotal`, buf)
      FfiConverterString.write(value.`insideTotalText`, buf)
  }
}
