/*
 * Converts a CashupTyped to and from the FFI byte buffer as four fields in a fixed order. read,
 * allocationSize and write must agree on that order and on the set of fields.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeCashupTyped: FfiConverterRustBuffer<CashupTyped> {
    override fun read(buf: ByteBuffer): CashupTyped {
        return CashupTyped(
            FfiConverterString.read(buf),
            FfiConverterOptionalTypeReconcilePanel.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: CashupTyped) = (
            FfiConverterString.allocationSize(value.totalText) +
            FfiConverterOptionalTypeReconcilePanel.allocationSize(value.reconcile) +
            FfiConverterBoolean.allocationSize(value.locked) +
            FfiConverterString.allocationSize(value.countTotal)
    )

    override fun write(value: CashupTyped, buf: ByteBuffer) {
        FfiConverterString.write(value.totalText, buf)
        FfiConverterOptionalTypeReconcilePanel.write(value.reconcile, buf)
        FfiConverterBoolean.write(value.locked, buf)
        FfiConverterString.write(value.countTotal, buf)
    }
}
