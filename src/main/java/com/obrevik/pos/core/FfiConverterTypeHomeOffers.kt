/*
 * Converts HomeOffers, a list of HomeTrainingRequest followed by a referred flag, to and from a
 * ByteBuffer in that fixed order.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeHomeOffers: FfiConverterRustBuffer<HomeOffers> {
    override fun read(buf: ByteBuffer): HomeOffers {
        // The Boolean is read from wherever the sequence converter leaves the buffer position, so
        // the list must come first, just as it does in write.
        return HomeOffers(
            FfiConverterSequenceTypeHomeTrainingRequest.read(buf),
            FfiConverterBoolean.read(buf),
        )
    }

    override fun allocationSize(value: HomeOffers) = (
            FfiConverterSequenceTypeHomeTrainingRequest.allocationSize(value.`training`) +
            FfiConverterBoolean.allocationSize(value.`referred`)
    )

    override fun write(value: HomeOffers, buf: ByteBuffer) {
        FfiConverterSequenceTypeHomeTrainingRequest.write(value.`training`, buf)
        FfiConverterBoolean.write(value.`referred`, buf)
    }
}
