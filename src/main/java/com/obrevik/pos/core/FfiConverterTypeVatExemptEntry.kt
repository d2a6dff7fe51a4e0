/*
 * Converts a VatExemptEntry as five Strings and one Long, with the Long second, in the same order
 * across read, allocationSize and write. It has no tag or length prefix, so the row converter
 * depends on it consuming exactly the bytes it wrote.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeVatExemptEntry : FfiConverterRustBuffer<VatExemptEntry> {
  /**
   * Five of the six fields are Strings, so a misordered read would still decode without error but
   * mix up section, generic, strength, form and groupKey.
   */
  override fun read(buf: ByteBuffer): VatExemptEntry = VatExemptEntry(
      FfiConverterString.read(buf),
      FfiConverterLong.read(buf),
      FfiConverterString.read(buf),
      FfiConverterString.read(buf),
      FfiConverterString.read(buf),
      FfiConverterString.read(buf),
  )

  override fun allocationSize(value: VatExemptEntry) = (
      FfiConverterString.allocationSize(value.`section`) +
      FfiConverterLong.allocationSize(value.`no`) +
      FfiConverterString.allocationSize(value.`generic`) +
      FfiConverterString.allocationSize(value.`strength`) +
      FfiConverterString.allocationSize(value.`form`) +
      FfiConverterString.allocationSize(value.`groupKey`)
  )

  override fun write(value: VatExemptEntry, buf: ByteBuffer) {
      FfiConverterString.write(value.`section`, buf)
      FfiConverterLong.write(value.`no`, buf)
      FfiConverterString.write(value.`generic`, buf)
      FfiConverterString.write(value.`strength`, buf)
      FfiConverterString.write(value.`form`, buf)
      FfiConverterString.write(value.`groupKey`, buf)
  }
}
