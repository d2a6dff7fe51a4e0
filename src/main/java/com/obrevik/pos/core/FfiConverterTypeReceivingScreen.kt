/*
 * Encodes a ReceivingScreen as its twenty-two fields in sequence inside a RustBuffer and decodes
 * it back. Nested values such as the mode, the line list, the optional supplier panel and the
 * payment options are passed to their own converters, so one call serializes the whole screen
 * tree. allocationSize covers the same fields as write so the buffer can be reserved before
 * writing. read must consume bytes in exactly the order write produced them.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeReceivingScreen: FfiConverterRustBuffer<ReceivingScreen> {
    /**
     * Decoding is positional. Runs of same-typed fields, such as the three Strings after the
     * supplier panel or the Boolean pairs, would still compile if reordered but would fill the
     * wrong properties. This list must therefore follow the ReceivingScreen constructor and write
     * line for line.
     */
    override fun read(buf: ByteBuffer): ReceivingScreen {
        return ReceivingScreen(
            FfiConverterTypeReceivingMode.read(buf),
            FfiConverterSequenceTypeReceivingModeOption.read(buf),
            FfiConverterSequenceTypeBranch.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterSequenceTypeReceivingScreenLine.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterOptionalTypeSupplierPanel.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterSequenceTypePaymentOption.read(buf),
            FfiConverterString.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterString.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterLong.read(buf),
        )
    }

    /**
     * The total is the sum of each field's encoded size, so every field written below needs a
     * matching term here or the reserved buffer is too small for write.
     */
    override fun allocationSize(value: ReceivingScreen) = (
            FfiConverterTypeReceivingMode.allocationSize(value.`mode`) +
            FfiConverterSequenceTypeReceivingModeOption.allocationSize(value.`modes`) +
            FfiConverterSequenceTypeBranch.allocationSize(value.`locations`) +
            FfiConverterBoolean.allocationSize(value.`showLocations`) +
            FfiConverterLong.allocationSize(value.`source`) +
            FfiConverterLong.allocationSize(value.`destination`) +
            FfiConverterSequenceTypeReceivingScreenLine.allocationSize(value.`lines`) +
            FfiConverterBoolean.allocationSize(value.`showPrices`) +
            FfiConverterBoolean.allocationSize(value.`canChangePrice`) +
            FfiConverterOptionalTypeSupplierPanel.allocationSize(value.`supplier`) +
            FfiConverterString.allocationSize(value.`totalText`) +
            FfiConverterString.allocationSize(value.`comment`) +
            FfiConverterString.allocationSize(value.`reference`) +
            FfiConverterBoolean.allocationSize(value.`printAfterSale`) +
            FfiConverterSequenceTypePaymentOption.allocationSize(value.`paymentOptions`) +
            FfiConverterString.allocationSize(value.`cartVersion`) +
            FfiConverterBoolean.allocationSize(value.`canSuppliers`) +
            FfiConverterBoolean.allocationSize(value.`canItems`) +
            FfiConverterString.allocationSize(value.`today`) +
            FfiConverterBoolean.allocationSize(value.`orderMode`) +
            FfiConverterBoolean.allocationSize(value.`canApprove`) +
            FfiConverterLong.allocationSize(value.`draftsWaiting`)
    )

    override fun write(value: ReceivingScreen, buf: ByteBuffer) {
        FfiConverterTypeReceivingMode.write(value.`mode`, buf)
        FfiConverterSequenceTypeReceivingModeOption.write(value.`modes`, buf)
        FfiConverterSequenceTypeBranch.write(value.`locations`, buf)
        FfiConverterBoolean.write(value.`showLocations`, buf)
        // source and destination are both Longs written back to back, so only their order tells
        // them apart when read.
        FfiConverterLong.write(value.`source`, buf)
        FfiConverterLong.write(value.`destination`, buf)
        FfiConverterSequenceTypeReceivingScreenLine.write(value.`lines`, buf)
        FfiConverterBoolean.write(value.`showPrices`, buf)
        FfiConverterBoolean.write(value.`canChangePrice`, buf)
        FfiConverterOptionalTypeSupplierPanel.write(value.`supplier`, buf)
        FfiConverterString.write(value.`totalText`, buf)
        FfiConverterString.write(value.`comment`, buf)
        FfiConverterString.write(value.`reference`, buf)
        FfiConverterBoolean.write(value.`printAfterSale`, buf)
        FfiConverterSequenceTypePaymentOption.write(value.`paymentOptions`, buf)
        FfiConverterString.write(value.`cartVersion`, buf)
        FfiConverterBoolean.write(value.`canSuppliers`, buf)
        FfiConverterBoolean.write(value.`canItems`, buf)
        FfiConverterString.write(value.`today`, buf)
        FfiConverterBoolean.write(value.`orderMode`, buf)
        FfiConverterBoolean.write(value.`canApprove`, buf)
        // draftsWaiting closes the record. read stops after it, so any later bytes in the buffer
        // belong to whatever value follows.
        FfiConverterLong.write(value.`draftsWaiting`, buf)
    }
}
