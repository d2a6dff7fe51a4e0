/*
 * Converts a ReportChoice to and from bytes as a string value followed by a WordPart, reading,
 * sizing and writing the two fields in that fixed order.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeReportChoice : FfiConverterRustBuffer<ReportChoice> {
  override fun read(buf: ByteBuffer): ReportChoice = ReportChoice(
      FfiConverterString.read(buf),
      FfiConverterTypeWordPart.read(buf),
      )

  override fun allocationSize(value: ReportChoice): ULong = (
      FfiConverterString.allocationSize(value.`value`)
      + FfiConverterTypeWordPart.allocationSize(value.words)
      )

  override fun write(value: ReportChoice, buf: ByteBuffer) {
    // The string must come before words here because read takes the string first.
    FfiConverterString.write(value.`value`, buf)
    FfiConverterTypeWordPart.write(value.words, buf)
  }
}
