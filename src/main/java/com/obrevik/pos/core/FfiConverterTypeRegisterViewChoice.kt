/*
 * Serializes a RegisterViewChoice as eight consecutive fields, including a nested list of
 * RegisterViewOption entries. read, write and allocationSize walk those fields in the same order,
 * so each method stays aligned with the other two.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeRegisterViewChoice : FfiConverterRustBuffer<RegisterViewChoice> {
  /**
   * Five strings are read back to back, so own, shop, view, title and hint are told apart only by
   * position. Reordering them here or in write would still decode without error but would shift
   * each value into the wrong field.
   */
  override fun read(buf: ByteBuffer): RegisterViewChoice = RegisterViewChoice(
      FfiConverterBoolean.read(buf),
      FfiConverterString.read(buf),
      FfiConverterString.read(buf),
      FfiConverterString.read(buf),
      FfiConverterString.read(buf),
      FfiConverterString.read(buf),
      FfiConverterSequenceTypeRegisterViewOption.read(buf),
      FfiConverterBoolean.read(buf),
      )

  override fun allocationSize(value: RegisterViewChoice): ULong = (
      FfiConverterBoolean.allocationSize(value.shown)
      + FfiConverterString.allocationSize(value.own)
      + FfiConverterString.allocationSize(value.shop)
      + FfiConverterString.allocationSize(value.view)
      + FfiConverterString.allocationSize(value.title)
      + FfiConverterString.allocationSize(value.hint)
      + FfiConverterSequenceTypeRegisterViewOption.allocationSize(value.choices)
      + FfiConverterBoolean.allocationSize(value.onlineOnly)
      )

  override fun write(value: RegisterViewChoice, buf: ByteBuffer) {
    FfiConverterBoolean.write(value.shown, buf)
    FfiConverterString.write(value.own, buf)
    FfiConverterString.write(value.shop, buf)
    FfiConverterString.write(value.view, buf)
    FfiConverterString.write(value.title, buf)
    FfiConverterString.write(value.hint, buf)
    // The option list is the only field here whose length varies; its encoding is left entirely to
    // the sequence converter.
    FfiConverterSequenceTypeRegisterViewOption.write(value.choices, buf)
    FfiConverterBoolean.write(value.onlineOnly, buf)
  }
}
