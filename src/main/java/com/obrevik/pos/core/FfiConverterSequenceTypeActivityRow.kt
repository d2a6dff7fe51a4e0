/*
 * Carries lists of ActivityRow across a byte buffer as a four-byte count plus the rows, each
 * encoded by FfiConverterTypeActivityRow.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer
import kotlin.ULong

public object FfiConverterSequenceTypeActivityRow: FfiConverterRustBuffer<List<ActivityRow>> {
  override fun read(buf: ByteBuffer): List<ActivityRow> {
      val len = buf.getInt()
      return List<ActivityRow>(len) {
          FfiConverterTypeActivityRow.read(buf)
      }
  }

  override fun allocationSize(value: List<ActivityRow>): ULong {
      val sizeForLength: ULong = 4UL
      val sizeForItems: ULong = value.map { FfiConverterTypeActivityRow.allocationSize(it) }.sum()
      return sizeForLength + sizeForItems
  }

  override fun write(value: List<ActivityRow>, buf: ByteBuffer) {
      // The count goes first because read takes it before decoding rows; writing it later would
      // misalign every read.
      buf.putInt(value.size)
      value.forEach {
          FfiConverterTypeActivityRow.write(it, buf)
      }
  }
}
