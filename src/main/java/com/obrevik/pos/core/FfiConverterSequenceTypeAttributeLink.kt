/*
 * Converts lists of AttributeLink to a byte buffer form of an int count, then each link via
 * FfiConverterTypeAttributeLink, and back again.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer
import kotlin.ULong

public object FfiConverterSequenceTypeAttributeLink: FfiConverterRustBuffer<List<AttributeLink>> {
  override fun read(buf: ByteBuffer): List<AttributeLink> {
      val len = buf.getInt()
      return List<AttributeLink>(len) {
          FfiConverterTypeAttributeLink.read(buf)
      }
  }

  override fun allocationSize(value: List<AttributeLink>): ULong {
      val sizeForLength: ULong = 4UL
      // This must match what write emits: 4 count bytes plus each link's encoded bytes.
      val sizeForItems: ULong = value.map { FfiConverterTypeAttributeLink.allocationSize(it) }.sum()
      return sizeForLength + sizeForItems
  }

  override fun write(value: List<AttributeLink>, buf: ByteBuffer) {
      buf.putInt(value.size)
      value.forEach {
          FfiConverterTypeAttributeLink.write(it, buf)
      }
  }
}
