/*
 * Encodes ReportViewLink records into a byte buffer and decodes them back as view, report and then
 * inApp, which is the ReportViewChoice layout without current and segments.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeReportViewLink : FfiConverterRustBuffer<ReportViewLink> {
  override fun read(buf: ByteBuffer): ReportViewLink {
    return ReportViewLink(
      FfiConverterString.read(buf),
      FfiConverterString.read(buf),
      FfiConverterBoolean.read(buf),
      )
  }

  /**
   * Must equal the byte count write produces for the same value.
   */
  override fun allocationSize(value: ReportViewLink) = (
        FfiConverterString.allocationSize(value.`view`) +
        FfiConverterString.allocationSize(value.`report`) +
        FfiConverterBoolean.allocationSize(value.`inApp`)
  )

  override fun write(value: ReportViewLink, buf: ByteBuffer) {
    FfiConverterString.write(value.`view`, buf)
    FfiConverterString.write(value.`report`, buf)
    FfiConverterBoolean.write(value.`inApp`, buf)
  }
}
