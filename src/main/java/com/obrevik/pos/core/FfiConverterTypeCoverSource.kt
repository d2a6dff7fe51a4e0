/*
 * Sends each CoverSource as a 4-byte Int, one-based: write puts ordinal + 1, so the first constant
 * travels as 1. read subtracts one before indexing values(), so a received 0 gives index -1, which
 * is caught and rethrown.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * Convert [CoverSource] between this binding and the UniFFI Rust scaffolding.
 */
public object FfiConverterTypeCoverSource: FfiConverterRustBuffer<CoverSource> {
    override fun read(buf: ByteBuffer) = try {
        CoverSource.values()[buf.getInt() - 1]
    } catch (e: IndexOutOfBoundsException) {
        throw RuntimeException("invalid enum value, something is very wrong!!", e)
    }

    override fun allocationSize(value: CoverSource) = 4UL

    override fun write(value: CoverSource, buf: ByteBuffer) {
        buf.putInt(value.ordinal + 1)
    }
}
