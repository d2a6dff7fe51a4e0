/*
 * Moves a SettingsWalletFees across a buffer as five values. read and write must visit them in the
 * same order, and allocationSize adds their sizes ahead of a write.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeSettingsWalletFees: FfiConverterRustBuffer<SettingsWalletFees> {
    override fun read(buf: ByteBuffer): SettingsWalletFees {
        return SettingsWalletFees(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterSequenceTypeSettingsWalletFeeLine.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: SettingsWalletFees) = (
            FfiConverterString.allocationSize(value.`title`) +
            FfiConverterString.allocationSize(value.`lead`) +
            FfiConverterSequenceTypeSettingsWalletFeeLine.allocationSize(value.`wallets`) +
            FfiConverterBoolean.allocationSize(value.`canSet`) +
            FfiConverterString.allocationSize(value.`set`)
    )

    override fun write(value: SettingsWalletFees, buf: ByteBuffer) {
            FfiConverterString.write(value.`title`, buf)
            FfiConverterString.write(value.`lead`, buf)
            FfiConverterSequenceTypeSettingsWalletFeeLine.write(value.`wallets`, buf)
            FfiConverterBoolean.write(value.`canSet`, buf)
            FfiConverterString.write(value.`set`, buf)
    }
}
