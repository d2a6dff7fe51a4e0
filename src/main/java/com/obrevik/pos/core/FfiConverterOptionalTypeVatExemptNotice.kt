/*
 * Encodes an optional VatExemptNotice as one tag byte, 0 for null and 1 for present, followed by
 * the notice's own encoding only when present; read, write and allocationSize must all agree on
 * this layout.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterOptionalTypeVatExemptNotice: FfiConverterRustBuffer<VatExemptNotice?> {
    override fun read(buf: ByteBuffer): VatExemptNotice? {
        // Any nonzero tag counts as present, not only 1.
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeVatExemptNotice.read(buf)
    }

    override fun allocationSize(value: VatExemptNotice?): ULong {
        if (value == null) {
            return 1UL
        } else {
            return 1UL + FfiConverterTypeVatExemptNotice.allocationSize(value)
        }
    }

    override fun write(value: VatExemptNotice?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterTypeVatExemptNotice.write(value, buf)
        }
    }
}
