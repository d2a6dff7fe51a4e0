/*
 * Moves a SettingsWallets across a buffer as ten values: eight strings and two lists of
 * SettingsWallet. read, allocationSize and write walk them in the same order, and allocationSize
 * sums the sizes so a buffer can be allocated before write runs.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeSettingsWallets: FfiConverterRustBuffer<SettingsWallets> {
    override fun read(buf: ByteBuffer): SettingsWallets {
        // Both lists use the same SettingsWallet sequence converter, so only their position tells
        // them apart. Going by the order write uses, the first list becomes wallets and the second
        // becomes archived, with archivedTitle read between them.
        return SettingsWallets(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterSequenceTypeSettingsWallet.read(buf),
            FfiConverterString.read(buf),
            FfiConverterSequenceTypeSettingsWallet.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: SettingsWallets) = (
            FfiConverterString.allocationSize(value.`title`) +
            FfiConverterString.allocationSize(value.`none`) +
            FfiConverterSequenceTypeSettingsWallet.allocationSize(value.`wallets`) +
            FfiConverterString.allocationSize(value.`archivedTitle`) +
            FfiConverterSequenceTypeSettingsWallet.allocationSize(value.`archived`) +
            FfiConverterString.allocationSize(value.`add`) +
            FfiConverterString.allocationSize(value.`addHelp`) +
            FfiConverterString.allocationSize(value.`edit`) +
            FfiConverterString.allocationSize(value.`archive`) +
            FfiConverterString.allocationSize(value.`restore`)
    )

    /**
     * The last five fields are all strings. Swapping two of them here without making the same swap
     * in read would exchange their text instead of raising an error.
     */
    override fun write(value: SettingsWallets, buf: ByteBuffer) {
            FfiConverterString.write(value.`title`, buf)
            FfiConverterString.write(value.`none`, buf)
            FfiConverterSequenceTypeSettingsWallet.write(value.`wallets`, buf)
            FfiConverterString.write(value.`archivedTitle`, buf)
            FfiConverterSequenceTypeSettingsWallet.write(value.`archived`, buf)
            FfiConverterString.write(value.`add`, buf)
            FfiConverterString.write(value.`addHelp`, buf)
            FfiConverterString.write(value.`edit`, buf)
            FfiConverterString.write(value.`archive`, buf)
            FfiConverterString.write(value.`restore`, buf)
    }
}
