package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeVatExemptBulkMade : FfiConverterRustBuffer<VatExemptBulkMade> {
  override fun read(buf: ByteBuffer): VatExemptBulkMade {
      // The leading Int picks the variant: 1 is NotOffered, 2 is Made, 3 is Refused. Any other tag
      // throws, because the bytes after it cannot be interpreted.
      return when(buf.getInt()) {
          1 -> VatExemptBulkMade.NotOffered
          // toast is read before itemIds, the same order write uses.
          2 -> VatExemptBulkMade.Made(
              FfiConverterTypeToast.read(buf),
              FfiConverterSequenceLong.read(buf),
              )
          // Refused wraps a whole VatExemptBulk, so its payload follows that converter's layout.
          3 -> VatExemptBulkMade.Refused(
              FfiConverterTypeVatExemptBulk.read(buf),
              )
          else -> throw RuntimeException("invalid enum value, something is very wrong!!")
      }
  }

  /**
   * The size is the 4-byte tag plus the payload. NotOffered is exactly 4 bytes.
   */
  override fun allocationSize(value: VatExemptBulkMade) = when(value) {
      is VatExemptBulkMade.NotOffered -> {
          // Add the size for the Int that specifies the variant plus the size needed for all fields
          (
              4UL
          )
      }
      is VatExemptBulkMade.Made -> {
          // Add the size for the Int that specifies the variant plus the size needed for all fields
          (
              4UL +
              FfiConverterTypeToast.allocationSize(value.`toast`) +
              FfiConverterSequenceLong.allocationSize(value.`itemIds`)
          )
      }
      is VatExemptBulkMade.Refused -> {
          // Add the size for the Int that specifies the variant plus the size needed for all fields
          (
              4UL +
              FfiConverterTypeVatExemptBulk.allocationSize(value.`form`)
          )
      }
  }

  override fun write(value: VatExemptBulkMade, buf: ByteBuffer) {
      when(value) {
          is VatExemptBulkMade.NotOffered -> {
              buf.putInt(1)
              Unit
          }
          is VatExemptBulkMade.Made -> {
              // Tag numbers must stay equal to the ones read expects.
              buf.putInt(2)
              FfiConverterTypeToast.write(value.`toast`, buf)
              FfiConverterSequenceLong.write(value.`itemIds`, buf)
          }
          is VatExemptBulkMade.Refused -> {
              buf.putInt(3)
              FfiConverterTypeVatExemptBulk.write(value.`form`, buf)
          }
      }.let { /* this makes the `when` an expression, which ensures it is exhaustive */ }
  }


}
