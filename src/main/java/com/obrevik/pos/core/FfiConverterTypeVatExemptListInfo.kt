/*
 * Converts a VatExemptListInfo to and from a ByteBuffer as five fields in fixed order: version,
 * rmc, issued, entries, bundled. Each field uses its own type's converter. read, allocationSize
 * and write must keep this order, or one field's bytes would be read as the next.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeVatExemptListInfo : FfiConverterRustBuffer<VatExemptListInfo> {
  override fun read(buf: ByteBuffer): VatExemptListInfo {
      // Arguments are passed by position, so they must follow the constructor's parameter order.
      return VatExemptListInfo(
          FfiConverterLong.read(buf),
          FfiConverterString.read(buf),
          FfiConverterString.read(buf),
          FfiConverterLong.read(buf),
          FfiConverterBoolean.read(buf),
      )
  }

  override fun allocationSize(value: VatExemptListInfo) = (
      FfiConverterLong.allocationSize(value.`version`) +
      FfiConverterString.allocationSize(value.`rmc`) +
      FfiConverterString.allocationSize(value.`issued`) +
      FfiConverterLong.allocationSize(value.`entries`) +
      FfiConverterBoolean.allocationSize(value.`bundled`)
  )

  override fun write(value: VatExemptListInfo, buf: ByteBuffer) {
      FfiConverterLong.write(value.`version`, buf)
      FfiConverterString.write(value.`rmc`, buf)
      FfiConverterString.write(value.`issued`, buf)
      FfiConverterLong.write(value.`entries`, buf)
      FfiConverterBoolean.write(value.`bundled`, buf)
  }
}
