/*
 * Reads and writes a HomeTraining record in a ByteBuffer as four strings, in the fixed order
 * status, when, contactName, buttonKey. read, allocationSize and write all follow that one order,
 * so adding, removing or reordering a field means changing all three together.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeHomeTraining: FfiConverterRustBuffer<HomeTraining> {
    override fun read(buf: ByteBuffer): HomeTraining {
        // The arguments are positional, so the four reads must line up with the order of
        // HomeTraining's constructor parameters.
        return HomeTraining(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: HomeTraining) = (
            FfiConverterString.allocationSize(value.`status`) +
            FfiConverterString.allocationSize(value.`when`) +
            FfiConverterString.allocationSize(value.`contactName`) +
            FfiConverterString.allocationSize(value.`buttonKey`)
    )

    override fun write(value: HomeTraining, buf: ByteBuffer) {
            FfiConverterString.write(value.`status`, buf)
            FfiConverterString.write(value.`when`, buf)
            FfiConverterString.write(value.`contactName`, buf)
            FfiConverterString.write(value.`buttonKey`, buf)
    }
}
