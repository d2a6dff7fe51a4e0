/*
 * Serializes RewardsInfo as two Longs, packageId then points, followed by an optional packageName
 * string.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeRewardsInfo : FfiConverterRustBuffer<RewardsInfo> {
  override fun read(buf: ByteBuffer): RewardsInfo {
    return RewardsInfo(
      FfiConverterLong.read(buf),
      FfiConverterLong.read(buf),
      FfiConverterOptionalString.read(buf),
      )
  }

  /**
   * The result is the sum of the three field sizes, taken in the same order read and write use,
   * and must match exactly what write emits for the same value.
   */
  override fun allocationSize(value: RewardsInfo) = (
        FfiConverterLong.allocationSize(value.`packageId`) +
        FfiConverterLong.allocationSize(value.`points`) +
        FfiConverterOptionalString.allocationSize(value.`packageName`)
  )

  override fun write(value: RewardsInfo, buf: ByteBuffer) {
    FfiConverterLong.write(value.`packageId`, buf)
    FfiConverterLong.write(value.`points`, buf)
    FfiConverterOptionalString.write(value.`packageName`, buf)
  }
}
