/*
 * Moves the four String fields of a DrawerMoveFields record between the object and a ByteBuffer,
 * with read, allocationSize and write all taking direction, amount, reason and note in that order.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeDrawerMoveFields: FfiConverterRustBuffer<DrawerMoveFields> {
  /**
   * The strings carry no names in the buffer, so swapping two reads would silently exchange their
   * values rather than fail.
   */
  override fun read(buf: ByteBuffer): DrawerMoveFields {
    return DrawerMoveFields(
      FfiConverterString.read(buf),
      FfiConverterString.read(buf),
      FfiConverterString.read(buf),
      FfiConverterString.read(buf),
    )
  }

  override fun allocationSize(value: DrawerMoveFields) = (
      FfiConverterString.allocationSize(value.`direction`) +
      FfiConverterString.allocationSize(value.`amount`) +
      FfiConverterString.allocationSize(value.`reason`) +
      FfiConverterString.allocationSize(value.`note`)
  )

  override fun write(value: DrawerMoveFields, buf: ByteBuffer) {
    FfiConverterString.write(value.`direction`, buf)
    FfiConverterString.write(value.`amount`, buf)
    FfiConverterString.write(value.`reason`, buf)
    FfiConverterString.write(value.`note`, buf)
  }
}
