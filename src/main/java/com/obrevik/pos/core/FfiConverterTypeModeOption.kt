/*
 * Encodes a ModeOption as its sale mode followed by its labelKey string. Reading, sizing and
 * writing of the mode are all handed to FfiConverterTypeSaleMode, so any change to how SaleMode is
 * encoded changes this layout too.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeModeOption: FfiConverterRustBuffer<ModeOption> {
    override fun read(buf: ByteBuffer): ModeOption {
        return ModeOption(
            FfiConverterTypeSaleMode.read(buf),
            FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: ModeOption) = (
            FfiConverterTypeSaleMode.allocationSize(value.mode) +
            FfiConverterString.allocationSize(value.labelKey)
    )

    override fun write(value: ModeOption, buf: ByteBuffer) {
        FfiConverterTypeSaleMode.write(value.mode, buf)
        FfiConverterString.write(value.labelKey, buf)
    }
}
