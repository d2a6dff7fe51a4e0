/*
 * Serializes a RegisterViewSaved as a saved flag, a Toast, an optional view string and an optional
 * RegisterViewChoice. read, allocationSize and write all use this same field order so the three
 * stay in step.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeRegisterViewSaved : FfiConverterRustBuffer<RegisterViewSaved> {
  override fun read(buf: ByteBuffer): RegisterViewSaved = RegisterViewSaved(
      FfiConverterBoolean.read(buf),
      FfiConverterTypeToast.read(buf),
      FfiConverterOptionalString.read(buf),
      FfiConverterOptionalTypeRegisterViewChoice.read(buf),
      )

  override fun allocationSize(value: RegisterViewSaved): ULong = (
      FfiConverterBoolean.allocationSize(value.saved)
      + FfiConverterTypeToast.allocationSize(value.toast)
      + FfiConverterOptionalString.allocationSize(value.view)
      + FfiConverterOptionalTypeRegisterViewChoice.allocationSize(value.choice)
      )

  override fun write(value: RegisterViewSaved, buf: ByteBuffer) {
    FfiConverterBoolean.write(value.saved, buf)
    FfiConverterTypeToast.write(value.toast, buf)
    // view and choice may each be null, and their optional converters record that absence so read
    // can restore null for either one on its own.
    FfiConverterOptionalString.write(value.view, buf)
    FfiConverterOptionalTypeRegisterViewChoice.write(value.choice, buf)
  }
}
