/*
 * Converts a WalletAsked to and from a ByteBuffer as a Long walletId followed by a String name;
 * read, write and allocationSize must all walk the fields in this same order, or decoding
 * misaligns.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeWalletAsked: FfiConverterRustBuffer<WalletAsked> {
    override fun read(buf: ByteBuffer): WalletAsked {
        return WalletAsked(
            FfiConverterLong.read(buf),
            FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: WalletAsked) = (
            FfiConverterLong.allocationSize(value.`walletId`) +
            FfiConverterString.allocationSize(value.`name`)
    )

    override fun write(value: WalletAsked, buf: ByteBuffer) {
        FfiConverterLong.write(value.`walletId`, buf)
        FfiConverterString.write(value.`name`, buf)
    }
}
