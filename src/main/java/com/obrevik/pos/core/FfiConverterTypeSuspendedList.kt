/*
 * Converts a SuspendedList to and from a byte buffer as its sequence of suspended sales followed
 * by the showTables flag.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeSuspendedList : FfiConverterRustBuffer<SuspendedList> {
    override fun read(buf: ByteBuffer): SuspendedList =
        SuspendedList(
            FfiConverterSequenceTypeSuspendedSale.read(buf),
            FfiConverterBoolean.read(buf),
        )

    override fun allocationSize(
        value: SuspendedList,
    ): ULong =
        (
            FfiConverterSequenceTypeSuspendedSale.allocationSize(value.`sales`)
            + FfiConverterBoolean.allocationSize(value.`showTables`)
        )

    override fun write(
        value: SuspendedList,
        buf: ByteBuffer,
    ) {
        // The sales sequence must be written before the flag, because read takes the sequence
        // first and would otherwise misread the bytes that follow.
        FfiConverterSequenceTypeSuspendedSale.write(value.`sales`, buf)
        FfiConverterBoolean.write(value.`showTables`, buf)
    }
}
