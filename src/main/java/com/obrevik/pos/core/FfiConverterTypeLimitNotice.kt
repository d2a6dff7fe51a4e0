/*
 * Encodes a LimitNotice as its limit and key Strings followed by its args sequence of Strings, and
 * decodes it in that same order, with allocationSize covering all three.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeLimitNotice: FfiConverterRustBuffer<LimitNotice> {
    /**
     * args is decoded last by the String sequence converter, matching its position in write.
     */
    override fun read(buf: ByteBuffer): LimitNotice {
        return LimitNotice(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterSequenceString.read(buf),
        )
    }

    override fun allocationSize(value: LimitNotice) = (
            FfiConverterString.allocationSize(value.limit) +
            FfiConverterString.allocationSize(value.key) +
            FfiConverterSequenceString.allocationSize(value.args)
    )

    override fun write(value: LimitNotice, buf: ByteBuffer) {
            FfiConverterString.write(value.limit, buf)
            FfiConverterString.write(value.key, buf)
            FfiConverterSequenceString.write(value.args, buf)
    }
}
