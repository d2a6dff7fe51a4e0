/*
 * Converts a ReconcilePanel to and from a byte buffer by handing each of its four fields, in a
 * fixed order, to that field's own converter. read, write and allocationSize must list the fields
 * in the same order, because the encoding carries no field names and each read consumes bytes from
 * where the previous one stopped.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

/**
 * FfiConverter for the [ReconcilePanel] value object.
 */
object FfiConverterTypeReconcilePanel: FfiConverterRustBuffer<ReconcilePanel> {
    override fun read(buf: ByteBuffer): ReconcilePanel {
        // The arguments are positional, so this order must also match the ReconcilePanel
        // constructor's parameters.
        return ReconcilePanel(
            FfiConverterOptionalTypeDrawerFigures.read(buf),
            FfiConverterSequenceTypeDenominationLine.read(buf),
            FfiConverterString.read(buf),
            FfiConverterBoolean.read(buf),
        )
    }

    override fun allocationSize(value: ReconcilePanel) = (
            FfiConverterOptionalTypeDrawerFigures.allocationSize(value.figures)
            + FfiConverterSequenceTypeDenominationLine.allocationSize(value.denominations)
            + FfiConverterString.allocationSize(value.countTotal)
            + FfiConverterBoolean.allocationSize(value.slip)
    )

    override fun write(value: ReconcilePanel, buf: ByteBuffer) {
            FfiConverterOptionalTypeDrawerFigures.write(value.figures, buf)
            FfiConverterSequenceTypeDenominationLine.write(value.denominations, buf)
            FfiConverterString.write(value.countTotal, buf)
            FfiConverterBoolean.write(value.slip, buf)
    }
}
