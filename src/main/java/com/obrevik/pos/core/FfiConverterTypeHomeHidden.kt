/*
 * Converts HomeHidden, a Boolean hidden flag followed by a toastKey string, to and from a
 * ByteBuffer, with read, allocationSize and write sharing that order.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeHomeHidden: FfiConverterRustBuffer<HomeHidden> {
    override fun read(buf: ByteBuffer): HomeHidden {
        // Fields are positional: the Boolean must be read before the string, matching the order
        // write uses.
        return HomeHidden(
            FfiConverterBoolean.read(buf),
            FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: HomeHidden) = (
            FfiConverterBoolean.allocationSize(value.`hidden`) +
            FfiConverterString.allocationSize(value.`toastKey`)
    )

    override fun write(value: HomeHidden, buf: ByteBuffer) {
        FfiConverterBoolean.write(value.`hidden`, buf)
        FfiConverterString.write(value.`toastKey`, buf)
    }
}
