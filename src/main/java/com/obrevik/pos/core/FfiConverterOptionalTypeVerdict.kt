/*
 * Reads and writes an optional Verdict with a leading presence byte, handing the payload to
 * FfiConverterTypeVerdict.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterOptionalTypeVerdict: FfiConverterRustBuffer<Verdict?> {
    override fun read(buf: ByteBuffer): Verdict? {
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeVerdict.read(buf)
    }

    override fun allocationSize(value: Verdict?): ULong {
        if (value == null) {
            // A null needs only the tag byte, while a present value needs 1 plus whatever
            // FfiConverterTypeVerdict reports for it.
            return 1UL
        } else {
            return 1UL + FfiConverterTypeVerdict.allocationSize(value)
        }
    }

    override fun write(value: Verdict?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterTypeVerdict.write(value, buf)
        }
    }
}
