/*
 * Converts the two-variant ZCloseResult to and from a ByteBuffer as an Int tag followed by that
 * variant's fields. Closed carries machineId and zId, and Refused carries a ReadingRefusal. read,
 * write and allocationSize must agree on the tag numbers and field order.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeZCloseResult: FfiConverterRustBuffer<ZCloseResult>{
    override fun read(buf: ByteBuffer): ZCloseResult {
        
            // The leading Int picks the variant: 1 means Closed and 2 means Refused. Any other
            // value throws a RuntimeException, so the variant fields are read only after a known
            // tag.
            return when(buf.getInt()) {
            1 -> ZCloseResult.Closed(
                FfiConverterLong.read(buf),
                FfiConverterLong.read(buf),
                )
            2 -> ZCloseResult.Refused(
                FfiConverterTypeReadingRefusal.read(buf),
                )
            else -> throw RuntimeException("invalid enum value, something is very wrong!!")
        }
        
    }

    /**
     * Each size is 4 bytes for the tag Int plus the fields of that variant. For example, if each
     * Long takes 8 bytes, Closed needs 4 + 8 + 8 = 20.
     */
    override fun allocationSize(value: ZCloseResult) = when(value) {
        is ZCloseResult.Closed -> (
            4UL
            + FfiConverterLong.allocationSize(value.`machineId`)
            + FfiConverterLong.allocationSize(value.`zId`)
        )
        is ZCloseResult.Refused -> (
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            4UL
            + FfiConverterTypeReadingRefusal.allocationSize(value.`refusal`)
        )
    }

    override fun write(value: ZCloseResult, buf: ByteBuffer) {
        when(value) {
            is ZCloseResult.Closed -> {
                // This tag must match the number that read maps to Closed.
                buf.putInt(1)
                FfiConverterLong.write(value.`machineId`, buf)
                FfiConverterLong.write(value.`zId`, buf)
                Unit
            }
            is ZCloseResult.Refused -> {
                // Tag 2 is what read expects for Refused, and the refusal's bytes follow it
                // directly.
                buf.putInt(2)
                FfiConverterTypeReadingRefusal.write(value.`refusal`, buf)
                Unit
            }
        }.let { /* this makes the `when` an expression which ensures it is exhaustive */ }
    }
}
