/*
 * Converts a ZCloseOffer to and from a ByteBuffer as six fields in fixed order: machineId,
 * machineName, z, fromText, canClose, empty. allocationSize totals the per-field sizes so the
 * buffer can be sized before write.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeZCloseOffer: FfiConverterRustBuffer<ZCloseOffer> {
    override fun read(buf: ByteBuffer): ZCloseOffer {
        // Arguments are positional and must match write's order exactly.
        return ZCloseOffer(
            FfiConverterLong.read(buf),
            FfiConverterString.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterString.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterBoolean.read(buf),
        )
    }

    override fun allocationSize(value: ZCloseOffer) = (
            FfiConverterLong.allocationSize(value.`machineId`) +
            FfiConverterString.allocationSize(value.`machineName`) +
            FfiConverterLong.allocationSize(value.`z`) +
            FfiConverterString.allocationSize(value.`fromText`) +
            FfiConverterBoolean.allocationSize(value.`canClose`) +
            FfiConverterBoolean.allocationSize(value.`empty`)
    )

    override fun write(value: ZCloseOffer, buf: ByteBuffer) {
        FfiConverterLong.write(value.`machineId`, buf)
        FfiConverterString.write(value.`machineName`, buf)
        FfiConverterLong.write(value.`z`, buf)
        FfiConverterString.write(value.`fromText`, buf)
        // The two Booleans sit next to each other, so swapping canClose and empty on one side only
        // would still decode cleanly but with the flags exchanged.
        FfiConverterBoolean.write(value.`canClose`, buf)
        FfiConverterBoolean.write(value.`empty`, buf)
    }
}
