/*
 * Turns a SettingsWallet into a sequence of buffer values and back, with one converter call per
 * field. read, allocationSize and write walk the same ten fields in the same order, and
 * allocationSize sums the per-field sizes so the caller can size a buffer before write fills it.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeSettingsWallet: FfiConverterRustBuffer<SettingsWallet> {
    override fun read(buf: ByteBuffer): SettingsWallet {
        // Each read advances the buffer, so values reach the constructor by position alone. chip,
        // name and sub are all strings, so if this order drifted from the order write uses, their
        // text would be swapped rather than an error raised.
        return SettingsWallet(
            FfiConverterLong.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterSequenceString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterBoolean.read(buf),
        )
    }

    override fun allocationSize(value: SettingsWallet) = (
            FfiConverterLong.allocationSize(value.`walletId`) +
            FfiConverterString.allocationSize(value.`chip`) +
            FfiConverterString.allocationSize(value.`name`) +
            FfiConverterString.allocationSize(value.`sub`) +
            FfiConverterSequenceString.allocationSize(value.`tags`) +
            FfiConverterString.allocationSize(value.`last`) +
            FfiConverterString.allocationSize(value.`lastChip`) +
            FfiConverterString.allocationSize(value.`lastChipText`) +
            FfiConverterString.allocationSize(value.`lastBalance`) +
            FfiConverterBoolean.allocationSize(value.`archived`)
    )

    /**
     * This must keep the order read expects. tags is the only field written as a sequence; every
     * other field is a single value.
     */
    override fun write(value: SettingsWallet, buf: ByteBuffer) {
            FfiConverterLong.write(value.`walletId`, buf)
            FfiConverterString.write(value.`chip`, buf)
            FfiConverterString.write(value.`name`, buf)
            FfiConverterString.write(value.`sub`, buf)
            FfiConverterSequenceString.write(value.`tags`, buf)
            FfiConverterString.write(value.`last`, buf)
            FfiConverterString.write(value.`lastChip`, buf)
            FfiConverterString.write(value.`lastChipText`, buf)
            FfiConverterString.write(value.`lastBalance`, buf)
            FfiConverterBoolean.write(value.`archived`, buf)
    }
}
