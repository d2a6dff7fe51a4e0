/*
 * Converts one VatExemptBulkRow as eight fields back to back, with the nested entry written inline
 * in third position. The bulk converter calls these methods once for each element of its rows
 * sequence.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeVatExemptBulkRow : FfiConverterRustBuffer<VatExemptBulkRow> {
  /**
   * Fields are read in the order write emits them: itemId, name, entry, the three Longs price,
   * lower and inside, then the two text Strings. The entry read must consume exactly its own bytes
   * before price is read.
   */
  override fun read(buf: ByteBuffer): VatExemptBulkRow = VatExemptBulkRow(
      FfiConverterLong.read(buf),
      FfiConverterString.read(buf),
      FfiConverterTypeVatExemptEntry.read(buf),
      FfiConverterLong.read(buf),
      FfiConverterLong.read(buf),
      FfiConverterLong.read(buf),
      FfiConverterString.read(buf),
      FfiConverterString.read(buf),
  )

  override fun allocationSize(value: VatExemptBulkRow) = (
      FfiConverterLong.allocationSize(value.`itemId`) +
      FfiConverterString.allocationSize(value.`name`) +
      FfiConverterTypeVatExemptEntry.allocationSize(value.`entry`) +
      FfiConverterLong.allocationSize(value.`price`) +
      FfiConverterLong.allocationSize(value.`lower`) +
      FfiConverterLong.allocationSize(value.`inside`) +
      FfiConverterString.allocationSize(value.`priceText`) +
      FfiConverterString.allocationSize(value.`lowerText`)
  )

  override fun write(value: VatExemptBulkRow, buf: ByteBuffer) {
      FfiConverterLong.write(value.`itemId`, buf)
      FfiConverterString.write(value.`name`, buf)
      FfiConverterTypeVatExemptEntry.write(value.`entry`, buf)
      FfiConverterLong.write(value.`price`, buf)
      FfiConverterLong.write(value.`lower`, buf)
      FfiConverterLong.write(value.`inside`, buf)
      FfiConverterString.write(value.`priceText`, buf)
      FfiConverterString.write(value.`lowerText`, buf)
  }
}
