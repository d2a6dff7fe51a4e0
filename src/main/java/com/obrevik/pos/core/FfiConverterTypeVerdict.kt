/*
 * Converts a Verdict as two strings, state then amountText, using the same order in read,
 * allocationSize and write.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeVerdict : FfiConverterRustBuffer<Verdict> {
  override fun read(buf: ByteBuffer): Verdict {
      // Arguments go by position, so state must be the constructor's first parameter.
      return Verdict(
          FfiConverterString.read(buf),
          FfiConverterString.read(buf),
      )
  }

  override fun allocationSize(value: Verdict) = (
      FfiConverterString.allocationSize(value.`state`) +
      FfiConverterString.allocationSize(value.`amountText`)
  )

  override fun write(value: Verdict, buf: ByteBuffer) {
      FfiConverterString.write(value.`state`, buf)
      FfiConverterString.write(value.`amountText`, buf)
  }
}
