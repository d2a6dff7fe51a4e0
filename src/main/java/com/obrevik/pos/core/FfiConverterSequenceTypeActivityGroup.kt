/*
 * Converts lists of ActivityGroup to and from a byte buffer, writing the count as an int before
 * the groups, each handled by FfiConverterTypeActivityGroup.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer
import kotlin.ULong

public object FfiConverterSequenceTypeActivityGroup: FfiConverterRustBuffer<List<ActivityGroup>> {
  override fun read(buf: ByteBuffer): List<ActivityGroup> {
      // A negative count makes the List constructor throw IllegalArgumentException before any
      // element is read.
      val len = buf.getInt()
      return List<ActivityGroup>(len) {
          FfiConverterTypeActivityGroup.read(buf)
      }
  }

  override fun allocationSize(value: List<ActivityGroup>): ULong {
      val sizeForLength: ULong = 4UL
      val sizeForItems: ULong = value.map { FfiConverterTypeActivityGroup.allocationSize(it) }.sum()
      return sizeForLength + sizeForItems
  }

  override fun write(value: List<ActivityGroup>, buf: ByteBuffer) {
      buf.putInt(value.size)
      value.forEach {
          FfiConverterTypeActivityGroup.write(it, buf)
      }
  }
}
