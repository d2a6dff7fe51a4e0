/*
 * Converts HomeBranch, the strings name then amount, to and from a ByteBuffer; read,
 * allocationSize and write must keep that order.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeHomeBranch: FfiConverterRustBuffer<HomeBranch> {
    override fun read(buf: ByteBuffer): HomeBranch {
        // Both fields decode as strings, so if this order differed from write the two values would
        // swap without any error.
        return HomeBranch(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: HomeBranch) = (
            FfiConverterString.allocationSize(value.`name`) +
            FfiConverterString.allocationSize(value.`amount`)
    )

    override fun write(value: HomeBranch, buf: ByteBuffer) {
        FfiConverterString.write(value.`name`, buf)
        FfiConverterString.write(value.`amount`, buf)
    }
}
