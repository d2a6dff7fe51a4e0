/*
 * Converts a WalletToCount to and from a ByteBuffer as a Long walletId then a String name; read,
 * write and allocationSize must keep this same field order, or the bytes stop lining up.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeWalletToCount: FfiConverterRustBuffer<WalletToCount> {
    override fun read(buf: ByteBuffer): WalletToCount {
        return WalletToCount(
            FfiConverterLong.read(buf),
            FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: WalletToCount) = (
            FfiConverterLong.allocationSize(value.`walletId`) +
            FfiConverterString.allocationSize(value.`name`)
    )

    override fun write(value: WalletToCount, buf: ByteBuffer) {
        FfiConverterLong.write(value.`walletId`, buf)
        FfiConverterString.write(value.`name`, buf)
    }
}
