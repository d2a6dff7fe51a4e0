/*
 * Encodes a list of strings as a four-byte count followed by each element written by
 * FfiConverterString, and decodes the same layout back.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer
import kotlin.ULong

public object FfiConverterSequenceString: FfiConverterRustBuffer<List<kotlin.String>> {
  override fun read(buf: ByteBuffer): List<kotlin.String> {
      val len = buf.getInt()
      return List<kotlin.String>(len) {
          FfiConverterString.read(buf)
      }
  }

  override fun allocationSize(value: List<kotlin.String>): ULong {
      // An empty list still costs these 4 bytes for its zero count.
      val sizeForLength: ULong = 4UL
      val sizeForItems: ULong = value.map { FfiConverterString.allocationSize(it) }.sum()
      return sizeForLength + sizeForItems
  }

  override fun write(value: List<kotlin.String>, buf: ByteBuffer) {
      buf.putInt(value.size)
      value.forEach {
          FfiConverterString.write(it, buf)
      }
  }
}
