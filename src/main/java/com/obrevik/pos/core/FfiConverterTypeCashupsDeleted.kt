/*
 * Encodes a CashupsDeleted as a Long followed by a Toast in the FFI byte buffer, and decodes it in
 * that same order. Its allocation size is just the sum of those two field sizes.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeCashupsDeleted: FfiConverterRustBuffer<CashupsDeleted> {
    override fun read(buf: ByteBuffer): CashupsDeleted {
        return CashupsDeleted(
            FfiConverterLong.read(buf),
            FfiConverterTypeToast.read(buf),
        )
    }

    override fun allocationSize(value: CashupsDeleted) = (
            FfiConverterLong.allocationSize(value.done) +
            FfiConverterTypeToast.allocationSize(value.toast)
    )

    override fun write(value: CashupsDeleted, buf: ByteBuffer) {
        FfiConverterLong.write(value.done, buf)
        FfiConverterTypeToast.write(value.toast, buf)
    }
}
