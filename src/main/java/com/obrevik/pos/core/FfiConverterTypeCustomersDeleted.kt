/*
 * Converts a CustomersDeleted to and from a ByteBuffer as the Long in done, followed by a Toast
 * whose encoding is left to FfiConverterTypeToast.
 */
package com.obrevik.pos.core

import java.nio.ByteBuffer

public object FfiConverterTypeCustomersDeleted : FfiConverterRustBuffer<CustomersDeleted> {
    /**
     * The Toast is read after the Long, so write must put done first.
     */
    public override fun read(buf: ByteBuffer): CustomersDeleted = CustomersDeleted(
        FfiConverterLong.read(buf),
        FfiConverterTypeToast.read(buf),
    )

    public override fun allocationSize(value: CustomersDeleted) = (
            FfiConverterLong.allocationSize(value.done) +
            FfiConverterTypeToast.allocationSize(value.toast)
    )

    public override fun write(value: CustomersDeleted, buf: ByteBuffer) {
        FfiConverterLong.write(value.done, buf)
        FfiConverterTypeToast.write(value.toast, buf)
    }
}
