/*
 * Turns a nullable HomeWave into bytes and back, using a one-byte tag and FfiConverterTypeHomeWave
 * for the value.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * Null is a single 0 byte; otherwise a 1 byte is followed by the value.
 */
public object FfiConverterOptionalTypeHomeWave: FfiConverterRustBuffer<HomeWave?> {
    /**
     * The tag is read first, which mirrors the order in write.
     */
    override fun read(buf: ByteBuffer): HomeWave? {
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeHomeWave.read(buf)
    }

    override fun allocationSize(value: HomeWave?): ULong {
        if (value == null) {
            return 1UL
        } else {
            // An inner size of 9 gives 10 here, and null gives 1.
            return 1UL + FfiConverterTypeHomeWave.allocationSize(value)
        }
    }

    override fun write(value: HomeWave?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterTypeHomeWave.write(value, buf)
        }
    }
}
