/*
 * Converts ReportViewChoice records to and from a byte buffer as five fields in one fixed order:
 * view, report, current, segments and inApp.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeReportViewChoice : FfiConverterRustBuffer<ReportViewChoice> {
  override fun read(buf: ByteBuffer): ReportViewChoice {
    // Arguments are positional, so each read here must match both the constructor's parameter
    // order and the order write uses.
    return ReportViewChoice(
      FfiConverterString.read(buf),
      FfiConverterString.read(buf),
      FfiConverterBoolean.read(buf),
      FfiConverterSequenceString.read(buf),
      FfiConverterBoolean.read(buf),
      )
  }

  /**
   * The result is the sum of the five per-field sizes and must equal the bytes write emits for the
   * same value.
   */
  override fun allocationSize(value: ReportViewChoice) = (
        FfiConverterString.allocationSize(value.`view`) +
        FfiConverterString.allocationSize(value.`report`) +
        FfiConverterBoolean.allocationSize(value.`current`) +
        FfiConverterSequenceString.allocationSize(value.`segments`) +
        FfiConverterBoolean.allocationSize(value.`inApp`)
  )

  override fun write(value: ReportViewChoice, buf: ByteBuffer) {
    FfiConverterString.write(value.`view`, buf)
    FfiConverterString.write(value.`report`, buf)
    FfiConverterBoolean.write(value.`current`, buf)
    FfiConverterSequenceString.write(value.`segments`, buf)
    FfiConverterBoolean.write(value.`inApp`, buf)
  }
}
