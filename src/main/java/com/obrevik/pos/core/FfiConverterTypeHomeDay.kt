/*
 * Converts HomeDay to and from a ByteBuffer; its twelve fields are strings, two unsigned ints, a
 * Long, a Double and two Booleans. read decodes them, allocationSize sums their sizes so the
 * buffer can be allocated up front, and write encodes them. The three methods share one field
 * order and must change together.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeHomeDay: FfiConverterRustBuffer<HomeDay> {
    override fun read(buf: ByteBuffer): HomeDay {
        // Arguments are positional and typed by converter: the third and fifth are UInt (weekday
        // and day in write), with the weekdayName string between them.
        return HomeDay(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterUInt.read(buf),
            FfiConverterString.read(buf),
            FfiConverterUInt.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterDouble.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterString.read(buf),
        )
    }

    /**
     * The total is the sum of each field's converter size, so it must list every field that write
     * encodes, in any order.
     */
    override fun allocationSize(value: HomeDay) = (
            FfiConverterString.allocationSize(value.`date`) +
            FfiConverterString.allocationSize(value.`shown`) +
            FfiConverterUInt.allocationSize(value.`weekday`) +
            FfiConverterString.allocationSize(value.`weekdayName`) +
            FfiConverterUInt.allocationSize(value.`day`) +
            FfiConverterString.allocationSize(value.`amount`) +
            FfiConverterString.allocationSize(value.`compact`) +
            FfiConverterLong.allocationSize(value.`sales`) +
            FfiConverterDouble.allocationSize(value.`height`) +
            FfiConverterBoolean.allocationSize(value.`labelled`) +
            FfiConverterBoolean.allocationSize(value.`today`) +
            FfiConverterString.allocationSize(value.`tip`)
    )

    override fun write(value: HomeDay, buf: ByteBuffer) {
        FfiConverterString.write(value.`date`, buf)
        FfiConverterString.write(value.`shown`, buf)
        FfiConverterUInt.write(value.`weekday`, buf)
        FfiConverterString.write(value.`weekdayName`, buf)
        FfiConverterUInt.write(value.`day`, buf)
        FfiConverterString.write(value.`amount`, buf)
        FfiConverterString.write(value.`compact`, buf)
        FfiConverterLong.write(value.`sales`, buf)
        FfiConverterDouble.write(value.`height`, buf)
        // labelled and today are both Booleans, so swapping their order in only one method would
        // exchange their values without a decode error.
        FfiConverterBoolean.write(value.`labelled`, buf)
        FfiConverterBoolean.write(value.`today`, buf)
        FfiConverterString.write(value.`tip`, buf)
    }
}
