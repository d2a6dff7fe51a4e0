/*
 * Maps a nullable WalletClosingLine to and from a ByteBuffer as a presence byte, then, only when
 * present, the line's bytes from FfiConverterTypeWalletClosingLine.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterOptionalTypeWalletClosingLine: FfiConverterRustBuffer<WalletClosingLine?> {
    override fun read(buf: ByteBuffer): WalletClosingLine? {
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeWalletClosingLine.read(buf)
    }

    override fun allocationSize(value: WalletClosingLine?): ULong {
        if (value == null) {
            return 1UL
        } else {
            return 1UL + FfiConverterTypeWalletClosingLine.allocationSize(value)
        }
    }

    override fun write(value: WalletClosingLine?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            // The tag must come before the payload because read checks this byte before deciding
            // whether to read anything more.
            buf.put(1)
            FfiConverterTypeWalletClosingLine.write(value, buf)
        }
    }
}
