/*
 * Serialises a DrawerForm record to a ByteBuffer and back field by field, with read,
 * allocationSize and write all walking the same eleven fields in the same order. The layout is
 * positional, so the order of reads must equal both the order of writes and the constructor's
 * parameter order.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeDrawerForm: FfiConverterRustBuffer<DrawerForm> {
  /**
   * cashupId is read through the optional Long converter, while shift uses the plain Long one. The
   * first value may therefore be absent, but the second has no absent form in the bytes.
   */
  override fun read(buf: ByteBuffer): DrawerForm {
    return DrawerForm(
      FfiConverterOptionalLong.read(buf),
      FfiConverterLong.read(buf),
      FfiConverterString.read(buf),
      FfiConverterString.read(buf),
      FfiConverterString.read(buf),
      FfiConverterString.read(buf),
      FfiConverterSequenceTypeFormError.read(buf),
      FfiConverterSequenceTypeCashMoveLine.read(buf),
      FfiConverterString.read(buf),
      FfiConverterString.read(buf),
      FfiConverterBoolean.read(buf),
    )
  }

  /**
   * Each term mirrors one write call below; a missing or mismatched term would make the reserved
   * size differ from what write actually puts out.
   */
  override fun allocationSize(value: DrawerForm) = (
      FfiConverterOptionalLong.allocationSize(value.`cashupId`) +
      FfiConverterLong.allocationSize(value.`shift`) +
      FfiConverterString.allocationSize(value.`direction`) +
      FfiConverterString.allocationSize(value.`amount`) +
      FfiConverterString.allocationSize(value.`reason`) +
      FfiConverterString.allocationSize(value.`note`) +
      FfiConverterSequenceTypeFormError.allocationSize(value.`errors`) +
      FfiConverterSequenceTypeCashMoveLine.allocationSize(value.`moves`) +
      FfiConverterString.allocationSize(value.`totalText`) +
      FfiConverterString.allocationSize(value.`currencySymbol`) +
      FfiConverterBoolean.allocationSize(value.`currencyAfter`)
  )

  override fun write(value: DrawerForm, buf: ByteBuffer) {
    FfiConverterOptionalLong.write(value.`cashupId`, buf)
    FfiConverterLong.write(value.`shift`, buf)
    FfiConverterString.write(value.`direction`, buf)
    FfiConverterString.write(value.`amount`, buf)
    FfiConverterString.write(value.`reason`, buf)
    FfiConverterString.write(value.`note`, buf)
    FfiConverterSequenceTypeFormError.write(value.`errors`, buf)
    FfiConverterSequenceTypeCashMoveLine.write(value.`moves`, buf)
    FfiConverterString.write(value.`totalText`, buf)
    FfiConverterString.write(value.`currencySymbol`, buf)
    FfiConverterBoolean.write(value.`currencyAfter`, buf)
  }
}
