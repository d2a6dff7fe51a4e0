package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * Two-variant form of the bulk state: tag 1 has no payload, and tag 2 carries a full
 * VatExemptBulk.
 */
public object FfiConverterTypeVatExemptBulkShown : FfiConverterRustBuffer<VatExemptBulkShown> {
  override fun read(buf: ByteBuffer): VatExemptBulkShown {
      // Any tag other than 1 or 2 throws instead of guessing a layout.
      return when(buf.getInt()) {
          1 -> VatExemptBulkShown.NotOffered
          2 -> VatExemptBulkShown.Shown(
              FfiConverterTypeVatExemptBulk.read(buf),
              )
          else -> throw RuntimeException("invalid enum value, something is very wrong!!")
      }
  }

  /**
   * NotOffered needs only the 4-byte tag. Shown needs the tag plus the bulk form's size.
   */
  override fun allocationSize(value: VatExemptBulkShown) = when(value) {
      is VatExemptBulkShown.NotOffered -> {
          // Add the size for the Int that specifies the variant plus the size needed for all fields
          (
              4UL
          )
      }
      is VatExemptBulkShown.Shown -> {
          // Add the size for the Int that specifies the variant plus the size needed for all fields
          (
              4UL +
              FfiConverterTypeVatExemptBulk.allocationSize(value.`form`)
          )
      }
  }

  override fun write(value: VatExemptBulkShown, buf: ByteBuffer) {
      when(value) {
          is VatExemptBulkShown.NotOffered -> {
              buf.putInt(1)
              Unit
          }
          is VatExemptBulkShown.Shown -> {
              buf.putInt(2)
              FfiConverterTypeVatExemptBulk.write(value.`form`, buf)
          }
      }.let { /* this makes the `when` an expression, which ensures it is exhaustive */ }
  }


}
