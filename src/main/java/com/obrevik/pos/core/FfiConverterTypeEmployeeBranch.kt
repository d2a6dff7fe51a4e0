/*
 * Reads and writes an EmployeeBranch record on a ByteBuffer as a Long locationId, a String name
 * and three Booleans (checked, canGrant and disabled), in that order in all three methods.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeEmployeeBranch: FfiConverterRustBuffer<EmployeeBranch> {
  /**
   * The three Boolean reads are told apart only by position, so they must stay in the order write
   * uses: checked, then canGrant, then disabled.
   */
  override fun read(buf: ByteBuffer): EmployeeBranch {
    return EmployeeBranch(
      FfiConverterLong.read(buf),
      FfiConverterString.read(buf),
      FfiConverterBoolean.read(buf),
      FfiConverterBoolean.read(buf),
      FfiConverterBoolean.read(buf),
    )
  }

  override fun allocationSize(value: EmployeeBranch) = (
      FfiConverterLong.allocationSize(value.`locationId`) +
      FfiConverterString.allocationSize(value.`name`) +
      FfiConverterBoolean.allocationSize(value.`checked`) +
      FfiConverterBoolean.allocationSize(value.`canGrant`) +
      FfiConverterBoolean.allocationSize(value.`disabled`)
  )

  override fun write(value: EmployeeBranch, buf: ByteBuffer) {
    FfiConverterLong.write(value.`locationId`, buf)
    FfiConverterString.write(value.`name`, buf)
    FfiConverterBoolean.write(value.`checked`, buf)
    FfiConverterBoolean.write(value.`canGrant`, buf)
    FfiConverterBoolean.write(value.`disabled`, buf)
  }
}
