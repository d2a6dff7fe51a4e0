package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * Unlike the other NotOffered variants, NotOffered here has a payload.
 */
public object FfiConverterTypeVatExemptChanged : FfiConverterRustBuffer<VatExemptChanged> {
  override fun read(buf: ByteBuffer): VatExemptChanged {
      return when(buf.getInt()) {
          // The Boolean noItem follows tag 1 and must be read, or it would be taken as the start
          // of the next value.
          1 -> VatExemptChanged.NotOffered(
              FfiConverterBoolean.read(buf),
              )
          // toast and notice are each optional. Their absence is encoded by the optional
          // converters, not by a separate tag here.
          2 -> VatExemptChanged.Changed(
              FfiConverterOptionalTypeToast.read(buf),
              FfiConverterOptionalTypeVatExemptNotice.read(buf),
              )
          else -> throw RuntimeException("invalid enum value, something is very wrong!!")
      }
  }

  /**
   * Each branch adds the 4-byte tag to exactly the fields its write branch emits.
   */
  override fun allocationSize(value: VatExemptChanged) = when(value) {
      is VatExemptChanged.NotOffered -> {
          // Add the size for the Int that specifies the variant plus the size needed for all fields
          (
              4UL +
              FfiConverterBoolean.allocationSize(value.`noItem`)
          )
      }
      is VatExemptChanged.Changed -> {
          // Add the size for the Int that specifies the variant plus the size needed for all fields
          (
              4UL +
              FfiConverterOptionalTypeToast.allocationSize(value.`toast`) +
              FfiConverterOptionalTypeVatExemptNotice.allocationSize(value.`notice`)
          )
      }
  }

  override fun write(value: VatExemptChanged, buf: ByteBuffer) {
      when(value) {
          is VatExemptChanged.NotOffered -> {
              buf.putInt(1)
              FfiConverterBoolean.write(value.`noItem`, buf)
          }
          is VatExemptChanged.Changed -> {
              buf.putInt(2)
              FfiConverterOptionalTypeToast.write(value.`toast`, buf)
              FfiConverterOptionalTypeVatExemptNotice.write(value.`notice`, buf)
          }
      }.let { /* this makes the `when` an expression, which ensures it is exhaustive */ }
  }


}
