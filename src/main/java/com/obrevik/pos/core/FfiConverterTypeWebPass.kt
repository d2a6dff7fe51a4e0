/*
 * Converts a WebPass to and from a ByteBuffer as a String url followed by a Long expiresAt.
 * allocationSize sums both field sizes, and read must take the fields in write's order.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeWebPass: FfiConverterRustBuffer<WebPass> {
    override fun read(buf: ByteBuffer): WebPass {
        return WebPass(
            FfiConverterString.read(buf),
            FfiConverterLong.read(buf),
        )
    }

    override fun allocationSize(value: WebPass) = (
            FfiConverterString.allocationSize(value.`url`) +
            FfiConverterLong.allocationSize(value.`expiresAt`)
    )

    override fun write(value: WebPass, buf: ByteBuffer) {
        FfiConverterString.write(value.`url`, buf)
        FfiConverterLong.write(value.`expiresAt`, buf)
    }
}
