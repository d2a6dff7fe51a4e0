/*
 * Converts an EmployeeBranchBox record to and from a ByteBuffer as a String permissionId, a Long
 * locationId, a PermissionLabel handled by its own converter, and then three Booleans. read,
 * allocationSize and write each visit these six fields in this order, and read passes the values
 * to the constructor by position.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeEmployeeBranchBox: FfiConverterRustBuffer<EmployeeBranchBox> {
  override fun read(buf: ByteBuffer): EmployeeBranchBox {
    return EmployeeBranchBox(
      FfiConverterString.read(buf),
      FfiConverterLong.read(buf),
      FfiConverterTypePermissionLabel.read(buf),
      FfiConverterBoolean.read(buf),
      FfiConverterBoolean.read(buf),
      FfiConverterBoolean.read(buf),
    )
  }

  /**
   * The label's share of the size comes from its own converter, so it follows whatever that type
   * encodes.
   */
  override fun allocationSize(value: EmployeeBranchBox) = (
      FfiConverterString.allocationSize(value.`permissionId`) +
      FfiConverterLong.allocationSize(value.`locationId`) +
      FfiConverterTypePermissionLabel.allocationSize(value.`label`) +
      FfiConverterBoolean.allocationSize(value.`checked`) +
      FfiConverterBoolean.allocationSize(value.`canGrant`) +
      FfiConverterBoolean.allocationSize(value.`disabled`)
  )

  override fun write(value: EmployeeBranchBox, buf: ByteBuffer) {
    FfiConverterString.write(value.`permissionId`, buf)
    FfiConverterLong.write(value.`locationId`, buf)
    FfiConverterTypePermissionLabel.write(value.`label`, buf)
    FfiConverterBoolean.write(value.`checked`, buf)
    FfiConverterBoolean.write(value.`canGrant`, buf)
    FfiConverterBoolean.write(value.`disabled`, buf)
  }
}
