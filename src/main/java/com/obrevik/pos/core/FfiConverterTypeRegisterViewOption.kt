/*
 * Encodes a RegisterViewOption as its value string, then its label string, then the active flag,
 * and reads them back in that order.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeRegisterViewOption : FfiConverterRustBuffer<RegisterViewOption> {
  override fun read(buf: ByteBuffer): RegisterViewOption = RegisterViewOption(
      FfiConverterString.read(buf),
      FfiConverterString.read(buf),
      FfiConverterBoolean.read(buf),
      )

  override fun allocationSize(value: RegisterViewOption): ULong = (
      FfiConverterString.allocationSize(value.value)
      + FfiConverterString.allocationSize(value.label)
      + FfiConverterBoolean.allocationSize(value.active)
      )

  /**
   * value and label are both strings, so swapping their order in only one method would decode
   * silently with the two texts exchanged.
   */
  override fun write(value: RegisterViewOption, buf: ByteBuffer) {
    FfiConverterString.write(value.value, buf)
    FfiConverterString.write(value.label, buf)
    FfiConverterBoolean.write(value.active, buf)
  }
}
