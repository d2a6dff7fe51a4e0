/*
 * Encodes a ReceivingView as seven fields in sequence within a RustBuffer and decodes it back. The
 * optional mode, the optional receipt and the cart-line list are delegated to their own
 * converters. read, allocationSize and write share one field order, and that order alone maps
 * bytes to properties.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeReceivingView: FfiConverterRustBuffer<ReceivingView> {
    /**
     * total and totalText are adjacent Strings, so their positions here and in write must match or
     * the two values swap.
     */
    override fun read(buf: ByteBuffer): ReceivingView {
        return ReceivingView(
            FfiConverterOptionalTypeReceivingMode.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalTypePageMessage.read(buf),
            FfiConverterOptionalTypeReceivingReceipt.read(buf),
            FfiConverterSequenceTypeReceivingCartLine.read(buf),
        )
    }

    override fun allocationSize(value: ReceivingView) = (
            FfiConverterOptionalTypeReceivingMode.allocationSize(value.`mode`) +
            FfiConverterString.allocationSize(value.`total`) +
            FfiConverterString.allocationSize(value.`totalText`) +
            FfiConverterOptionalString.allocationSize(value.`reference`) +
            FfiConverterOptionalTypePageMessage.allocationSize(value.`error`) +
            FfiConverterOptionalTypeReceivingReceipt.allocationSize(value.`receipt`) +
            FfiConverterSequenceTypeReceivingCartLine.allocationSize(value.`lines`)
    )

    /**
     * A null mode, reference, error or receipt still writes its optional marker, so the value
     * stays absent when read back.
     */
    override fun write(value: ReceivingView, buf: ByteBuffer) {
        FfiConverterOptionalTypeReceivingMode.write(value.`mode`, buf)
        FfiConverterString.write(value.`total`, buf)
        FfiConverterString.write(value.`totalText`, buf)
        FfiConverterOptionalString.write(value.`reference`, buf)
        FfiConverterOptionalTypePageMessage.write(value.`error`, buf)
        FfiConverterOptionalTypeReceivingReceipt.write(value.`receipt`, buf)
        FfiConverterSequenceTypeReceivingCartLine.write(value.`lines`, buf)
    }
}
