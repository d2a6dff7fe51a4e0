/*
 * Serializes lists of ActivityPerson as an int count, then each person through
 * FfiConverterTypeActivityPerson, and reads them back in the same order.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer
import kotlin.ULong

public object FfiConverterSequenceTypeActivityPerson: FfiConverterRustBuffer<List<ActivityPerson>> {
  override fun read(buf: ByteBuffer): List<ActivityPerson> {
      val len = buf.getInt()
      return List<ActivityPerson>(len) {
          FfiConverterTypeActivityPerson.read(buf)
      }
  }

  override fun allocationSize(value: List<ActivityPerson>): ULong {
      val sizeForLength: ULong = 4UL
      // Two people of sizes a and b need 4 + a + b bytes.
      val sizeForItems: ULong = value.map { FfiConverterTypeActivityPerson.allocationSize(it) }.sum()
      return sizeForLength + sizeForItems
  }

  override fun write(value: List<ActivityPerson>, buf: ByteBuffer) {
      buf.putInt(value.size)
      value.forEach {
          FfiConverterTypeActivityPerson.write(it, buf)
      }
  }
}
