/*
 * Converts a ReportsScreen record to and from a byte buffer in the order ownOnly, tiles,
 * employees, whoKey, and hands the tile list to the ReportTile sequence converter.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeReportsScreen : FfiConverterRustBuffer<ReportsScreen> {
  override fun read(buf: ByteBuffer): ReportsScreen {
    // The two booleans are told apart only by position, with ownOnly read before the tiles list
    // and employees read after it.
    return ReportsScreen(
      FfiConverterBoolean.read(buf),
      FfiConverterSequenceTypeReportTile.read(buf),
      FfiConverterBoolean.read(buf),
      FfiConverterString.read(buf),
      )
  }

  override fun allocationSize(value: ReportsScreen) = (
        FfiConverterBoolean.allocationSize(value.`ownOnly`) +
        FfiConverterSequenceTypeReportTile.allocationSize(value.`tiles`) +
        FfiConverterBoolean.allocationSize(value.`employees`) +
        FfiConverterString.allocationSize(value.`whoKey`)
  )

  override fun write(value: ReportsScreen, buf: ByteBuffer) {
    FfiConverterBoolean.write(value.`ownOnly`, buf)
    FfiConverterSequenceTypeReportTile.write(value.`tiles`, buf)
    FfiConverterBoolean.write(value.`employees`, buf)
    FfiConverterString.write(value.`whoKey`, buf)
  }
}
