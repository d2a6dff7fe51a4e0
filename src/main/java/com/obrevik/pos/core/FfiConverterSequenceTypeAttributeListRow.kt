/*
 * Serializes lists of AttributeListRow to and from a byte buffer; the layout is an int element
 * count followed by each row as FfiConverterTypeAttributeListRow encodes it.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer
import kotlin.ULong

public object FfiConverterSequenceTypeAttributeListRow: FfiConverterRustBuffer<List<AttributeListRow>> {
  override fun read(buf: ByteBuffer): List<AttributeListRow> {
      val len = buf.getInt()
      return List<AttributeListRow>(len) {
          FfiConverterTypeAttributeListRow.read(buf)
      }
  }

  override fun allocationSize(value: List<AttributeListRow>): ULong {
      val sizeForLength: ULong = 4UL
      val sizeForItems: ULong = value.map { FfiConverterTypeAttributeListRow.allocationSize(it) }.sum()
      return sizeForLength + sizeForItems
  }

  override fun write(value: List<AttributeListRow>, buf: ByteBuffer) {
      // An empty list writes just the zero count, and read then returns an empty list.
      buf.putInt(value.size)
      value.forEach {
          FfiConverterTypeAttributeListRow.write(it, buf)
      }
  }
}
