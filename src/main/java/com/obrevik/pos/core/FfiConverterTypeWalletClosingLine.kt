/*
 * Converts a WalletClosingLine to and from a ByteBuffer as name, then countedText, then verdict.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeWalletClosingLine: FfiConverterRustBuffer<WalletClosingLine> {
    override fun read(buf: ByteBuffer): WalletClosingLine {
        return WalletClosingLine(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterTypeVerdict.read(buf),
        )
    }

    override fun allocationSize(value: WalletClosingLine) = (
            FfiConverterString.allocationSize(value.`name`) +
            FfiConverterString.allocationSize(value.`countedText`) +
            FfiConverterTypeVerdict.allocationSize(value.`verdict`)
    )

    override fun write(value: WalletClosingLine, buf: ByteBuffer) {
        FfiConverterString.write(value.`name`, buf)
        FfiConverterString.write(value.`countedText`, buf)
        // The verdict goes last through FfiConverterTypeVerdict, so its layout and size come from
        // that converter, and read must decode it only after both strings.
        FfiConverterTypeVerdict.write(value.`verdict`, buf)
    }
}
