/*
 * Converts a WalletChoice to and from a ByteBuffer as walletId, name, paymentType and locationId,
 * in that fixed order. allocationSize adds up the per-field sizes so a buffer can be sized before
 * write fills it.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeWalletChoice: FfiConverterRustBuffer<WalletChoice> {
    override fun read(buf: ByteBuffer): WalletChoice {
        // Arguments are positional, so swapping the two String reads would still decode without
        // error but would put paymentType into name.
        return WalletChoice(
            FfiConverterLong.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterLong.read(buf),
        )
    }

    override fun allocationSize(value: WalletChoice) = (
            FfiConverterLong.allocationSize(value.`walletId`) +
            FfiConverterString.allocationSize(value.`name`) +
            FfiConverterString.allocationSize(value.`paymentType`) +
            FfiConverterLong.allocationSize(value.`locationId`)
    )

    override fun write(value: WalletChoice, buf: ByteBuffer) {
        FfiConverterLong.write(value.`walletId`, buf)
        FfiConverterString.write(value.`name`, buf)
        FfiConverterString.write(value.`paymentType`, buf)
        FfiConverterLong.write(value.`locationId`, buf)
    }
}
