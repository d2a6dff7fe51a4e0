/*
 * Writes and reads lists of AtcChoice in a byte buffer as an int count followed by each choice
 * encoded by FfiConverterTypeAtcChoice.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer
import kotlin.ULong

public object FfiConverterSequenceTypeAtcChoice: FfiConverterRustBuffer<List<AtcChoice>> {
  override fun read(buf: ByteBuffer): List<AtcChoice> {
      val len = buf.getInt()
      // List builds indexes 0 to len-1 in order, so elements are consumed from the buffer
      // sequentially.
      return List<AtcChoice>(len) {
          FfiConverterTypeAtcChoice.read(buf)
      }
  }

  override fun allocationSize(value: List<AtcChoice>): ULong {
      val sizeForLength: ULong = 4UL
      val sizeForItems: ULong = value.map { FfiConverterTypeAtcChoice.allocationSize(it) }.sum()
      return sizeForLength + sizeForItems
  }

  override fun write(value: List<AtcChoice>, buf: ByteBuffer) {
      buf.putInt(value.size)
      value.forEach {
          FfiConverterTypeAtcChoice.write(it, buf)
      }
  }
}
