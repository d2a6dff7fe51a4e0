/*
 * Serializes a ReportValue record to and from a byte buffer as two strings, name then value, and
 * read, allocationSize and write must all keep that same field order.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeReportValue : FfiConverterRustBuffer<ReportValue> {
  override fun read(buf: ByteBuffer): ReportValue {
    return ReportValue(
      FfiConverterString.read(buf),
      FfiConverterString.read(buf),
      )
  }

  override fun allocationSize(value: ReportValue) = (
        FfiConverterString.allocationSize(value.`name`) +
        FfiConverterString.allocationSize(value.`value`)
  )

  override fun write(value: ReportValue, buf: ByteBuffer) {
    FfiConverterString.write(value.`name`, buf)
    FfiConverterString.write(value.`value`, buf)
  }
}
