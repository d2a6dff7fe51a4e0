/*
 * Reads and writes a nullable ReceivingReceipt, putting one tag byte before whatever
 * FfiConverterTypeReceivingReceipt encodes for it.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * Null is a single 0 byte; otherwise a 1 byte is followed by the value.
 */
public object FfiConverterOptionalTypeReceivingReceipt: FfiConverterRustBuffer<ReceivingReceipt?> {
    override fun read(buf: ByteBuffer): ReceivingReceipt? {
        // The tag is consumed even on null, so the caller's next read begins after it.
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeReceivingReceipt.read(buf)
    }

    override fun allocationSize(value: ReceivingReceipt?): ULong {
        if (value == null) {
            return 1UL
        } else {
            // An inner size of 25 gives 26.
            return 1UL + FfiConverterTypeReceivingReceipt.allocationSize(value)
        }
    }

    override fun write(value: ReceivingReceipt?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            // The tag comes before the receipt so that read can check it first.
            buf.put(1)
            FfiConverterTypeReceivingReceipt.write(value, buf)
        }
    }
}
