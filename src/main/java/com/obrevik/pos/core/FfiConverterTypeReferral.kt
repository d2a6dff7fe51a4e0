/*
 * Converts a Referral value to and from a byte buffer as five Strings followed by paid, using the
 * same field order in read, allocationSize and write.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeReferral: FfiConverterRustBuffer<Referral> {
    override fun read(buf: ByteBuffer): Referral {
        return Referral(
            id = FfiConverterString.read(buf),
            business = FfiConverterString.read(buf),
            place = FfiConverterString.read(buf),
            status = FfiConverterString.read(buf),
            statusKey = FfiConverterString.read(buf),
            paid = FfiConverterOptionalTypePageMessage.read(buf),
        )
    }

    /**
     * The total is the sum of each field's own size, so it must list the same fields as write. A
     * field that is written but not counted here leaves the buffer sized too small.
     */
    override fun allocationSize(value: Referral) = (
            FfiConverterString.allocationSize(value.id) +
            FfiConverterString.allocationSize(value.business) +
            FfiConverterString.allocationSize(value.place) +
            FfiConverterString.allocationSize(value.status) +
            FfiConverterString.allocationSize(value.statusKey) +
            FfiConverterOptionalTypePageMessage.allocationSize(value.paid)
    )

    override fun write(value: Referral, buf: ByteBuffer) {
        FfiConverterString.write(value.id, buf)
        FfiConverterString.write(value.business, buf)
        FfiConverterString.write(value.place, buf)
        FfiConverterString.write(value.status, buf)
        FfiConverterString.write(value.statusKey, buf)
        // paid is the only field that is not a plain String. Its byte form is whatever
        // FfiConverterOptionalTypePageMessage defines.
        FfiConverterOptionalTypePageMessage.write(value.paid, buf)
    }
}
