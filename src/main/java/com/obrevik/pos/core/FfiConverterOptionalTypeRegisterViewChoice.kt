/*
 * Gives nullable RegisterViewChoice a buffer encoding, in which a tag byte marks presence and
 * FfiConverterTypeRegisterViewChoice writes the choice after it.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * Null is a single 0 byte; otherwise a 1 byte is followed by the value.
 */
public object FfiConverterOptionalTypeRegisterViewChoice: FfiConverterRustBuffer<RegisterViewChoice?> {
    override fun read(buf: ByteBuffer): RegisterViewChoice? {
        // Any nonzero tag is read as present, and the position moves past the tag either way.
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeRegisterViewChoice.read(buf)
    }

    override fun allocationSize(value: RegisterViewChoice?): ULong {
        if (value == null) {
            return 1UL
        } else {
            // An inner size of 2 gives 3 here, which keeps this in step with write.
            return 1UL + FfiConverterTypeRegisterViewChoice.allocationSize(value)
        }
    }

    override fun write(value: RegisterViewChoice?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterTypeRegisterViewChoice.write(value, buf)
        }
    }
}
