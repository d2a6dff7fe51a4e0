/*
 * Serialises a ReceivingModeOption as its mode followed by its labelKey string, reusing the mode
 * converter so the mode takes its four-byte Int form.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeReceivingModeOption: FfiConverterRustBuffer<ReceivingModeOption> {
    override fun read(buf: ByteBuffer): ReceivingModeOption {
        // Mode is read before labelKey, matching the order write uses.
        return ReceivingModeOption(
            FfiConverterTypeReceivingMode.read(buf),
            FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: ReceivingModeOption): ULong = (
            FfiConverterTypeReceivingMode.allocationSize(value.`mode`) +
            FfiConverterString.allocationSize(value.`labelKey`)
    )

    override fun write(value: ReceivingModeOption, buf: ByteBuffer) {
            FfiConverterTypeReceivingMode.write(value.`mode`, buf)
            FfiConverterString.write(value.`labelKey`, buf)
    }
}
