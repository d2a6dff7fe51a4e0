/*
 * Serializes a CashCard that may be null, writing a tag byte itself and leaving the card's own
 * bytes to FfiConverterTypeCashCard.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * Null is a single 0 byte; otherwise a 1 byte is followed by the value.
 */
public object FfiConverterOptionalTypeCashCard: FfiConverterRustBuffer<CashCard?> {
    override fun read(buf: ByteBuffer): CashCard? {
        // Only a 0 tag means absent, so a tag of 2 is still read as a present card.
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeCashCard.read(buf)
    }

    override fun allocationSize(value: CashCard?): ULong {
        if (value == null) {
            return 1UL
        } else {
            return 1UL + FfiConverterTypeCashCard.allocationSize(value)
        }
    }

    override fun write(value: CashCard?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterTypeCashCard.write(value, buf)
        }
    }
}
