/*
 * Encodes the two DrawerResult variants as a four-byte Int tag followed by that variant's fields.
 * Tag 1 marks Shown, which carries a form, an optional toast and a Boolean info, and tag 2 marks
 * Refused, which carries one toast. read switches on the tag, while allocationSize and write
 * switch on the variant's type, so all three must agree on the numbers.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeDrawerResult : FfiConverterRustBuffer<DrawerResult> {
  override fun read(buf: ByteBuffer): DrawerResult {
    // Any tag other than 1 or 2, such as 0, throws a RuntimeException instead of returning a
    // value.
    return when(buf.getInt()) {
      1 -> DrawerResult.Shown(
        FfiConverterTypeDrawerForm.read(buf),
        FfiConverterOptionalTypeToast.read(buf),
        FfiConverterBoolean.read(buf),
        )
      2 -> DrawerResult.Refused(
        FfiConverterTypeToast.read(buf),
        )
      else -> throw RuntimeException("invalid enum value, something is very wrong!!")
    }
  }

  override fun allocationSize(value: DrawerResult) = when(value) {
    is DrawerResult.Shown -> {
      // 4 bytes for the variant tag plus the size of all fields
      (
          4UL +
          FfiConverterTypeDrawerForm.allocationSize(value.form) +
          FfiConverterOptionalTypeToast.allocationSize(value.toast) +
          FfiConverterBoolean.allocationSize(value.info)
      )
    }
    is DrawerResult.Refused -> {
      (
          4UL +
          FfiConverterTypeToast.allocationSize(value.toast)
      )
    }
  }

  override fun write(value: DrawerResult, buf: ByteBuffer) {
    when(value) {
      is DrawerResult.Shown -> {
        buf.putInt(1)
        FfiConverterTypeDrawerForm.write(value.form, buf)
        FfiConverterOptionalTypeToast.write(value.toast, buf)
        FfiConverterBoolean.write(value.info, buf)
        Unit
      }
      is DrawerResult.Refused -> {
        buf.putInt(2)
        FfiConverterTypeToast.write(value.toast, buf)
        Unit
      }
    }.let { /* this makes the `when` an expression, which ensures it is exhaustive */ }
  }
}
