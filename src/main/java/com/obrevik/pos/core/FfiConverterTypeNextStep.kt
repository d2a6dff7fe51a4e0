/*
 * Serializes NextStep into a ByteBuffer and back as two strings, moduleId then labelKey.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeNextStep: FfiConverterRustBuffer<NextStep> {
    override fun read(buf: ByteBuffer): NextStep {
        return NextStep(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            )
    }

    override fun allocationSize(value: NextStep) = (
            FfiConverterString.allocationSize(value.`moduleId`) +
            FfiConverterString.allocationSize(value.`labelKey`)
    )

    /**
     * If these two writes were swapped, decoding would still succeed but with moduleId and
     * labelKey exchanged.
     */
    override fun write(value: NextStep, buf: ByteBuffer) {
            FfiConverterString.write(value.`moduleId`, buf)
            FfiConverterString.write(value.`labelKey`, buf)
    }
}
