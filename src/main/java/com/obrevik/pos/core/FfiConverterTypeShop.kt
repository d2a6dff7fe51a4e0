/*
 * Converts Shop objects to and from a Long handle, either directly through lower and lift or as
 * eight bytes inside a ByteBuffer through read and write.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

object FfiConverterTypeShop : FfiConverter<Shop, Long> {
    override fun lower(value: Shop): Long {
        return value.uniffiCloneHandle()
    }

    override fun lift(value: Long): Shop {
        return Shop(UniffiWithHandle, value)
    }

    override fun read(buf: ByteBuffer): Shop {
        return lift(buf.getLong())
    }

    override fun allocationSize(value: Shop) = 8UL

    override fun write(value: Shop, buf: ByteBuffer) {
        buf.putLong(lower(value))
    }
}
